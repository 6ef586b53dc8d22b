package ru.lanriza.basecambgc32.protocol;

import android.os.Handler;
import java.util.ArrayList;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.ui.sections.VirtualChannel;
import ru.lanriza.basecambgc32.utils.LogUtils;

/**
 * Command builders, the incoming command dispatcher and the little-endian byte helpers.
 */
public class SProtocol {

    /**
     * This builds a fixed 41-byte block: timeout (2 bytes, little-endian), five channel
     * priorities, then roll, pitch and yaw, each as three LPF bytes followed by 4 zero bytes, then
     * the expo rate and 12 zero bytes. Each int field is truncated to its low 8 bits.
     */
    public static byte[] getCMDControlConfigDataArray(ControlConfigCmd cmd) {
        byte[] result = new byte[16 * 2 + 9];
        int i = 0;

        // control config
        result[i++] = getFirstByte(cmd.getTimeoutms());
        // The high byte of the timeout goes second (little-endian). Bits above 16 are dropped.
        result[i++] = getSecondByte(cmd.getTimeoutms());
        result[i++] = intToByteU(cmd.getCh1Priority());
        result[i++] = intToByteU(cmd.getCh2Priority());
        result[i++] = intToByteU(cmd.getCh3Priority());
        result[i++] = intToByteU(cmd.getCh4Priority());
        result[i++] = intToByteU(cmd.getThisChPriority());
        result[i++] = intToByteU(cmd.getRollAngleLPF());
        result[i++] = intToByteU(cmd.getRollSpeedLPF());
        result[i++] = intToByteU(cmd.getRollRCLPF());
        for (int j = 0; j < 4; j++) {
            result[i++] = 0;
        }
        result[i++] = intToByteU(cmd.getPitchAngleLPF());
        result[i++] = intToByteU(cmd.getPitchSpeedLPF());
        result[i++] = intToByteU(cmd.getPitchRCLPF());
        for (int j = 0; j < 4; j++) {
            result[i++] = 0;
        }
        result[i++] = intToByteU(cmd.getYawAngleLPF());
        result[i++] = intToByteU(cmd.getYawSpeedLPF());
        result[i++] = intToByteU(cmd.getYawRCLPF());
        for (int j = 0; j < 4; j++) {
            result[i++] = 0;
        }
        result[i++] = intToByteU(cmd.getRcExpoRate());
        for (int j = 0; j < 12; j++) {
            result[i++] = 0;
        }
        return result;
    }

    /**
     * The arguments are in little-endian order, so they are reversed before being passed to get4s,
     * which takes the most significant byte first.
     */
    public static float get4f(byte byte1, byte byte2, byte byte3, byte byte4) {
        return Float.intBitsToFloat(get4s(byte4, byte3, byte2, byte1));
    }

    private static boolean isComplete(int dataSize, int checksumPos) {
        return checksumPos >= dataSize;
    }

    /**
     * data holds the whole frame, with the payload starting at index 3, and dataSize is the
     * payload length only. The packet is validated before any dispatch. An unknown cmd posts
     * nothing to the handler.
     */
    public static void parseCmd(int cmd, byte[] data, int dataSize, Handler handler, String activityTag) {

        if (!isValid(data, dataSize)) {
            return;
        }
        try {
            switch (cmd) {
                case 86:
                    VersionInfo info = parseVersionInfo(data, dataSize);
                    logPackage("CMD_VERSION", info);
                    handler.obtainMessage(0, info).sendToTarget();
                    break;
                case 20:
                    info = parseVersionInfo_v3(data, dataSize);
                    logPackage("CMD_BOARD_INFO_3", info);
                    handler.obtainMessage(20, info).sendToTarget();
                    break;
                case 67: {
                    byte messageId = data[3];
                    logPackage("MESSAGE_CONFIRM", (int) messageId);
                    int answer = 0;
                    // The answer byte is read only when the payload carries more than the message
                    // id. It is sign-extended, so values of 0x80 and above arrive negative.
                    if (dataSize > 1) {
                        answer = data[4];
                    }
                    handler.obtainMessage(3, messageId, answer).sendToTarget();
                    break;
                }
                case 23:
                    if (dataSize > 0) {
                        RealTimeData rtData = parseRealTimeData(data, dataSize);
                        MyApplication.setCurRealtimeData(rtData);
                        handler.obtainMessage(2).sendToTarget();
                    } else {
                        TransportStatistics.getPackageStatistic(cmd).totalParseEmptyPackCount.incrementAndGet();
                    }
                    break;
                case 68:
                case 25:
                    if(dataSize > 0) {
                        RealTimeData rtData = parseRealTimeData(data, dataSize);
                        MyApplication.setCurRealtimeData(rtData);
                        handler.obtainMessage(2).sendToTarget();
                    }
                    else{
                        TransportStatistics.getPackageStatistic(cmd).totalParseEmptyPackCount.incrementAndGet();
                    }
                    break;
                case 21:
                    updateDeviceParams(data, dataSize);
                    logPackage("CMD_READ_PARAMS_3", MyApplication.getDeviceParams().getCurrentProfile());
                    handler.obtainMessage(41).sendToTarget();
                    break;
                case 35:
                    updateAutoPID(data, dataSize);
                    logPackage("CMD_AUTO_PID", MyApplication.getDeviceParams().getCurrentProfile());
                    handler.obtainMessage(35).sendToTarget();
                    break;
                case 82:
                    updateDeviceParams(data, dataSize);
                    logPackage("CMD_READ_PROFILE", MyApplication.getDeviceParams().getCurrentProfile());
                    handler.obtainMessage(1).sendToTarget();
                    break;
                case 28:
                    updateProfileNames(data);
                    logPackage("MESSAGE_READ_PROFILE_NAMES", data);
                    handler.obtainMessage(10, null).sendToTarget();
                    break;
                case 114:
                    handler.obtainMessage(114).sendToTarget();
                    break;
                case 33:
                    updateDeviceParamsExt(data, dataSize);
                    logPackage("CMD_READ_PARAMS_EXT", MyApplication.getDeviceParams().getCurrentProfile());
                    handler.obtainMessage(38).sendToTarget();
                    break;
                case 43:
                    updateAdjustVarsCfg(data, dataSize);
                    logPackage("CMD_READ_ADJ_VARS_CFG", MyApplication.getDeviceParams().getCurrentProfile());
                    handler.obtainMessage(39, 0, 0).sendToTarget();
                    break;
                case 46:
                    updateAdjustVarsState(data, dataSize);
                    logPackage("CMD_ADJ_VARS_STATE", MyApplication.getDeviceParams().getCurrentProfile());
                    handler.obtainMessage(39, 0, 0).sendToTarget();
                    break;
                case 62:
                    updateDeviceParamsExt2(data, dataSize);
                    logPackage("CMD_READ_PARAMS_EXT2", MyApplication.getDeviceParams().getCurrentProfile());
                    handler.obtainMessage(40).sendToTarget();
                    break;
                default:
                    return;
            }
        } catch (ParseException e) {
            LogUtils.LOGE(activityTag, e.getMessage(), e);
            logPackage("ERROR", data);
            handler.obtainMessage(-3, 0, 0).sendToTarget();
            TransportStatistics.getPackageStatistic(cmd).totalParseErrorPackCount.incrementAndGet();
        } catch (Exception e) {
            LogUtils.LOGE(activityTag, e.getMessage(), e);
        }
    }

    private static <T> void logPackage(String commandName, T responsePackage) {
    }

    /**
     * The payload starts at index 3 and its checksum byte sits right after it, at index dataSize +
     * 3, so dataBuf must hold at least dataSize + 4 bytes. A packet whose checksum does not match
     * is dropped without any message or statistic.
     */
    private static boolean isValid(byte[] dataBuf, int dataSize) {
        int checksum = 0;
        int i;
        for (i = 3; i < dataSize + 3; i++) {
            checksum = checksum + dataBuf[i];
        }
        // Bytes are summed as signed values, but the low 8 bits come out the same as an unsigned
        // sum. For example, 0x10 and 0xF0 add to 16 + (-16) = 0 here and to 256 unsigned, and both
        // give 0x00.
        checksum = checksum % 256 & 0xff;
        return checksum == (dataBuf[i] & 0xff);
    }

    /**
     * This builds 32 channels × 2 bytes, little-endian. A channel number missing from the list is
     * sent as -10000. Values are truncated to 16 bits.
     */
    public static byte[] getVirtualChannelsCfg(ArrayList<VirtualChannel> virtualChCfg) {


        byte[] result = new byte[32 * 2];
        int i = 0;

        for (int ch = 0; ch < 32; ch++) {
            short value = -10000;
            VirtualChannel channel = getChannelByNumber(virtualChCfg, ch);
            if (channel != null) {
                value = (short) channel.Value;
            }
            put2s(result, i, value);
            i += 2;
        }
        return result;
    }

    /**
     * Writes the low byte first (little-endian). For example, -10000 (0xD8F0) is stored as F0 D8.
     */
    private static void put2s(byte[] result, int i, short value) {
        result[i + 1] = (byte) ((value >> 8) & 0xff);
        result[i] = (byte) (value & 0xff);
    }

    /**
     * A linear scan where the first entry with a matching number wins, so a duplicate number
     * shadows the later entries. Returns null when no entry matches.
     */
    private static VirtualChannel getChannelByNumber(ArrayList<VirtualChannel> virtualChCfg, int num) {
        for (int i = 0; i < virtualChCfg.size(); i++) {
            VirtualChannel ch = virtualChCfg.get(i);
            if (ch.ChannelNumber == num) {
                return ch;
            }
        }
        return null;
    }

    /**
     * Sign-extends, so 0xFF gives -1. Use get1u for 0 to 255.
     */
    public static int get1s(byte b) {
        return b;
    }

    public static int get1u(byte b) {
        return b&0xff;
    }

    /**
     * b1 is the low byte. The high byte b2 is sign-extended, so 0xFF, 0xFF gives -1.
     */
    public static int get2s(byte b1, byte b2) {
        return (b2 << 8) + (b1 & 0xff);
    }

    public static int get2u(byte b1, byte b2) {
        return  (b1&0xff) + (b2 << 8);
    }

    /**
     * b1 is the most significant byte and the only one that is sign-extended.
     */
    public static int get4s(byte b1, byte b2, byte b3, byte b4) {
        return (b1 << 24) + ((b2 & 0xff) << 16) + ((b3 & 0xff) << 8) + (b4 & 0xff);
    }

    /**
     * Only the first three bytes are set. The other 16 bytes of the 19-byte payload stay zero.
     */
    public static byte[] getAutoPidStartCommand(int profileId, int flags, int gain) {
        byte[] result = new byte[19];
        result[0] = (byte) (profileId & 0xff);
        result[1] = (byte) flags;
        result[2] = (byte) gain;
        return result;
    }

    /**
     * A 12-byte payload where only the first two bytes are non-zero.
     */
    public static byte[] getCalibrateAccelerometerData() {
        byte[] result = new byte[12];
        result[0] = 2;
        result[1] = 1;
        return result;
    }

    private static byte getFirstByte(int value) {
        return (byte) (value & 0xff);
    }

    public static int getIntSigned(byte b1, byte b2) {
        return (b1 & 0xff) + (b2 << 8);
    }

    public static int getIntSigned(byte b1, byte b2, byte b3, byte b4) {
        return (b1 & 0xff) + (b2 & 0xff) + (b3 & 0xff) + (b4 << 8);
    }

    public static int getIntUnsigned(byte b1, byte b2) {
        return (b1 & 0xff) + ((b2 & 0xff) << 8);
    }

    private static byte getSecondByte(int value) {
        return (byte) (value >> 8 & 0xff);
    }

    private static byte intToByteU(int value) {
        return (byte) (value & 0xff);
    }

    // Linearly maps value from [inMin, inMax] to [outMin, outMax], clamped to the output range
    private static int map(int value, int inMin, int inMax, int outMin, int outMax) {
        int result = (int) ((outMax - outMin) * ((float) (value - inMin) / (inMax - inMin)) + outMin);
        if (result < outMin) {
            return outMin;
        }
        if (result > outMax) {
            return outMax;
        }
        return result;
    }

    public static class CommandName{
        public final byte code;
        public final String name;

        public CommandName(byte code, String name) {
            this.code = code;
            this.name = name;
        }
    }


    public static int unsignedToBytes(byte b) {
        return b & 0xFF;
    }
}
