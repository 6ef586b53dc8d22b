/*
 * Converts between raw packet byte arrays and the application's settings and status objects, for a
 * controller board that talks through numbered one-byte commands. Incoming packets go through
 * parseCmd. It checks the additive checksum, picks a parser by command code, and then posts a
 * Handler message. The parsers read little-endian fields from offset 3 into the DeviceParams
 * current profile and the VersionInfo held by MyApplication, or into a fresh RealTimeData. The
 * getProfileDataArray* builders walk the same profile fields in the same order to make write
 * payloads, so a field added on one side must be added on the other. parseVersionInfo_v3 fills the
 * VersionInfo already stored, so that object must exist first.
 */
package ru.lanriza.basecambgc32.protocol;

import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;
import ru.lanriza.basecambgc32.ui.sections.VirtualChannel;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class SProtocol {
  private static String TAG = LogUtils.makeLogTag(SProtocol.class);

  /**
   * Has the same value 0x3E as CMD_READ_PARAMS_EXT2, and getCommandName has no entry for it, so a
   * 0x3E code is always reported as CMD_READ_PARAMS_EXT2.
   */
  public final static byte CMD_PREFIX = 0x3E;
  // Он преобразуется в число со знаком без потери смысла
  public final static byte CODE_CURRENT_SELECTED_PROFILE = (byte) 0xFF;
  /**
   * parseCmd sends this code to parseRealTimeData. Since it is not CMD_REALTIME_DATA_4, the short
   * 63-byte real-time layout applies.
   */
  public final static byte CMD_REQUEST_RT_DATA = 0x44; // 'D'
  public final static byte CMD_CONTROL_GIMBAL_MOVEMENT = 0x43; // 'C'
  /**
   * Shares 0x43 with CMD_CONTROL_GIMBAL_MOVEMENT. getCommandName returns the first table match,
   * which is "CMD_CONTROL_GIMBAL_MOVEMENT", while parseCmd treats every incoming 0x43 as a
   * confirmation.
   */
  public final static byte CMD_CONFIRM = 0x43; // 'C'
  public final static byte CMD_SELECT_IMU_3 = 0x18; // 24
  public final static byte CMD_BOARD_INFO_3 = 0x14; // 20
  public final static byte CMD_READ_PARAMS_3 = 0x15; // 21
  public final static byte CMD_WRITE_PARAMS_3 = 0x16; // 22
  public final static byte CMD_REALTIME_DATA_3 = 0x17; // 23
  public final static byte CMD_REALTIME_DATA_4 = 0x19; // 25
  public final static byte CMD_READ_PROFILE_NAMES = 0x1C; // 28
  public final static byte CMD_WRITE_PROFILE_NAMES = 0x1D; // 29
  public final static byte CMD_ERROR = -1; // 0xFF; // Error
  public final static byte CMD_RESET_DEVICE = 0x72; // 'r'

  public final static byte CMD_READ_PARAMS_EXT = 0x21; // '!' 33
  public final static byte CMD_WRITE_PARAMS_EXT = 0x22; // '"' 34
  public final static byte CMD_AUTO_PID = 0x23; // '#'
  public final static byte CMD_READ_ADJ_VARS_CFG = 0x2B; // '+' 43
  public final static byte CMD_WRITE_ADJ_VARS_CFG = 0x2C; // ',' 44
  public final static byte CMD_API_VIRT_CH_CONTROL = 0x2D; // '-' 45
  public final static byte CMD_READ_PARAMS_EXT2 = 0x3E; // '>' 62
  public final static byte CMD_WRITE_PARAMS_EXT2 = 0x3F; // '?' 63
  public final static byte CMD_CALIBRATE_ACCELEROMETER = 0x41; // 'A'
  public final static byte CMD_EXECUTE_MENU = 0x45; // 'E'
  public final static byte CMD_CALIBRATE_EXT_FC_GAINS = 0x47;
  public final static byte CMD_SWITCH_MOTORS_ON = 0x4D; // 'M' 77
  public final static byte CMD_CALIBRATE_FOLLOW_OFFSET = 0x4F; // 'O' 79
  public final static byte CMD_CALIBRATE_POLES_AND_DIRECTION = 0x50; // 'P' 80
  public final static byte CMD_READ_PROFILE = 0x52; // 'R'
  public final static byte CMD_VERSION = 0x56; // 86
  public final static byte CMD_CONTROL_CONFIG = 0x5A; // 'Z'
  public final static byte CMD_CALIBRATE_GYRO = 0x67; // 'g'
  public final static byte CMD_SWITCH_MOTORS_OFF = 0x6D; // 'm' 109
  public final static byte CMD_DATA_STREAM_INTERVAL = 0x55; // 'U' 85

  /**
   * Menu action codes are not listed in numeric order (PROFILE4 and PROFILE5 are 0x0E and 0x0F,
   * after FRAME_UPSIDE_DOWN at 0x0D), so find a code by value, not by its position in this list.
   */
  public final static byte MENU_CMD_NO = 0;
  public final static byte MENU_CMD_PROFILE1 = 0x01;
  public final static byte MENU_CMD_PROFILE2 = 0x02;
  public final static byte MENU_CMD_PROFILE3 = 0x03;
  public final static byte MENU_CMD_PROFILE4 = 0x0E; // 14
  public final static byte MENU_CMD_PROFILE5 = 0x0F; // 15
  public final static byte MENU_CMD_SWAP_PITCH_ROLL = 0x04;
  public final static byte MENU_CMD_SWAP_YAW_ROLL = 0x05;
  public final static byte MENU_CMD_CALIB_ACC = 0x06;
  public final static byte MENU_CMD_RESET = 0x07;
  public final static byte MENU_CMD_SET_ANGLE = 0x08;
  public final static byte MENU_CMD_CALIB_GYRO = 0x09;
  public final static byte MENU_CMD_MOTOR_TOGGLE = 0x0A;
  public final static byte MENU_CMD_MOTOR_ON = 0x0B;
  public final static byte MENU_CMD_MOTOR_OFF = 0x0C;
  public final static byte MENU_CMD_FRAME_UPSIDE_DOWN = 0x0D;
  public final static byte MENU_CMD_CALIB_ACC_TEMP = 0x15;
  public final static byte MENU_CMD_CALIB_GYRO_TEMP = 0x14;
  public final static byte MENU_CMD_CENTER_YAW = 0x23; // 35
  public final static byte MENU_CMD_CENTER_YAW_SHORTEST = 0x27; // 39
  public final static byte MENU_CMD_HOME_POSITION_SHORTEST = 0x26; // 38
  public final static byte MENU_CMD_UNTWIST_CABLES = 0x24; // 36
  public final static byte MENU_CMD_LEVEL_ROLL_PITCH = 0x22; // 34
  public final static byte MENU_CMD_CALIB_MAG = 0x21; // 33
  public final static byte MENU_CMD_RUN_SCRIPT1 = 0x17; // 23
  public final static byte MENU_CMD_RUN_SCRIPT2 = 0x18; // 24
  public final static byte MENU_CMD_RUN_SCRIPT3 = 0x19; // 25
  public final static byte MENU_CMD_RUN_SCRIPT4 = 0x1A; // 26
  public final static byte MENU_CMD_RUN_SCRIPT5 = 0x1B; // 27
  public final static byte MENU_CMD_AUTO_PID = 0x10;
  public final static byte MENU_CMD_LOOK_DOWN = 0x11;
  public final static byte MENU_CMD_HOME_POSITION = 0x12;
  public final static byte MENU_CMD_RC_BIND = 0x13;
  public final static byte MENU_CMD_BUTTON_PRESS = 0x16;

  /**
   * These are the Message.what values that parseCmd posts to its Handler. Of the negative (error)
   * codes, parseCmd itself posts only MESSAGE_PARSE_ERROR.
   */
  public static final int MESSAGE_VERSION = 0;
  public static final int MESSAGE_READ_PROFILE = 1;
  public static final int MESSAGE_RT_DATA = 2;
  public static final int MESSAGE_CONFIRM = 3;
  public static final int MESSAGE_BOARD_INFO_3 = 20;
  public static final int MESSAGE_READ_PROFILE_NAMES = 10;
  public static final int MESSAGE_ERROR = -1;
  public static final int MESSAGE_READ_ERROR = -2;
  public static final int MESSAGE_PARSE_ERROR = -3;
  public static final int MESSAGE_WRITE_ERROR = -4;
  public static final int MESSAGE_READ_EXT2 = 40;
  public static final int MESSAGE_READ_ADJ = 39;
  public static final int MESSAGE_READ_EXT = 38;
  public static final int MESSAGE_READ_PARAMS_3 = 41;
  public static final int MESSAGE_AUTO_PID = 35;
  public static final int MESSAGE_RESET_DEVICE = 114; // 'r'

  /**
   * getCalibrateAccelerometerData sends IMU_TYPE_FRAME (2) as the first byte of its payload.
   */
  public static final byte IMU_TYPE_MAIN = 1;
  public static final byte IMU_TYPE_FRAME = 2;

  public final static int DSM2_11MS_10BIT = 1;
  public final static int DSM2_11MS_11BIT = 2;
  public final static int DSM2_22MS_10BIT = 3;
  public final static int DSM2_22MS_11BIT = 4;
  public final static int DSMX_11MS_10BIT = 5;
  public final static int DSMX_11MS_11BIT = 6;
  public final static int DSMX_22MS_10BIT = 7;
  public final static int DSMX_22MS_11BIT = 8;

  public static final int RC_INPUT_ROLL = 1;
  public static final int RC_INPUT_PITCH = 2;
  public static final int RC_INPUT_YAW = 5;
  /**
   * The *_BIT values are flags OR-ed onto a small input number, as the ADC inputs below show:
   * RC_INPUT_ADC1 is 0x20 | 1 = 0x21 (33).
   */
  public static final int RC_INPUT_RC_VIRT_CH_BIT = 0x40; // 64
  public static final int RC_INPUT_API_VIRT_CH_BIT = 0x80; // 128
  public static final int RC_INPUT_ANALOG_BIT = 0x20; // 32
  public static final int RC_INPUT_ADC1 = RC_INPUT_ANALOG_BIT | 1;
  public static final int RC_INPUT_ADC2 = RC_INPUT_ANALOG_BIT | 2;
  public static final int RC_INPUT_ADC3 = RC_INPUT_ANALOG_BIT | 3;

  public final static float ANGLE14_DEGREE_SCALE = 0.021972656f; // static_cast<float>(360.0f / 16384.0f);

  public final static int AUTO_DETECTION = 0;
  public static final int AUTO_PID_STOP = 0;

  public static final int AUTO_PID_CFG_ROLL = 1;
  public static final int AUTO_PID_CFG_PITCH = 2;
  public static final int AUTO_PID_CFG_YAW = 4;
  public static final int AUTO_PID_CFG_SEND_GUI = 8;
  public static final int AUTO_PID_CFG_KEEP_CURRENT = 0x10;
  /**
   * All five flags together give 0x1F (31).
   */
  public static final int AUTO_PID_DEFAULT_CFG = AUTO_PID_CFG_ROLL | AUTO_PID_CFG_PITCH | AUTO_PID_CFG_YAW
      | AUTO_PID_CFG_SEND_GUI | AUTO_PID_CFG_KEEP_CURRENT;

  public final static int FLAG_BLINK_PROFILE = 0x08;
  /**
   * FLAG1_POS_* values are bit positions, so position 4 means mask 1 << 4 = 0x10.
   * FLAG1_FRAME_IMU_FF, FLAG1_UART_B_SERIAL_API and FLAG1_SWAP_RC_SERIAL_UART_B are masks already
   * and must not be shifted again.
   */
  public final static int FLAG1_POS_REMEBER_LAST_USED_PROFILE = 0;
  public final static int FLAG1_POS_UPSIDE_DOWN_AUTO = 1;
  public final static int FLAG1_POS_SWAP_FRAME_AND_MAIN_SENSORS = 2;
  public final static int FLAG1_FRAME_IMU_FF = 0x40; // 64
  public final static int FLAG1_POS_EMERGENCY_STOP = 4;
  public final static int FLAG1_POS_ADC1_AUTO_DETECTION = 0;
  public final static int FLAG1_POS_ADC2_AUTO_DETECTION = 1;
  public final static int FLAG1_POS_ADC3_AUTO_DETECTION = 2;
  public static final int FLAG1_UART_B_SERIAL_API = 0x0400; // 1024
  public static final int FLAG1_SWAP_RC_SERIAL_UART_B = 0x0200; // 512

  public static final int EXT_FC_INPUT_ROLL = 3;
  public static final int EXT_FC_INPUT_PITCH = 4;
  public static final int RC_VIRT_MODE_NORMAL = 0;
  public static final int RC_VIRT_MODE_CPPM = 1;
  public static final int RC_VIRT_MODE_SBUS = 2;
  public static final int RC_VIRT_MODE_SPEKTRUM = 3;
  public static final int RC_VIRT_MODE_API = 10;
  public static final int INPUT_NO = 0;

  /**
   * Scans names linearly and returns the first entry whose code matches, so table order decides
   * between codes that share a value. An unknown code falls through to hex formatting: Formatter
   * prints a Byte as unsigned 8 bits, so (byte) 0x9A gives "CMD_9a".
   */
  public static String getCommandName(byte cmd) {
    for (int i = 0; i < names.length; i++) {
      if (names[i].code == cmd) {
        return names[i].name;
      }
    }
    return String.format("CMD_%02x", cmd);
  }

  /**
   * Builds a new VersionInfo from the first six payload bytes: board version, 16-bit firmware
   * version, debug mode and 16-bit feature mask. The payload must be exactly 18 bytes, so the last
   * 12 are accepted unread. A packet that is too short fails inside the try block, before the
   * length check runs.
   */
  public static VersionInfo parseVersionInfo(byte[] data, int totalCount) throws ParseException {
    VersionInfo values = null;
    int offset = 3; // payload starts after the 3 header bytes
    try {
      values = new VersionInfo();
      values.setBoardVer(data[offset++] & 0xFF);
      // Java evaluates arguments left to right, so the first data[offset++] is the earlier byte
      // and becomes the low byte. For example, bytes 0x2A, 0x0A give 0x0A2A = 2602.
      values.setFirmwareVer(getIntUnsigned(data[offset++], data[offset++]));
      values.setDebugMode(data[offset++] & 0xFF);
      values.setBoardFeatures(getIntUnsigned(data[offset++], data[offset++]));
    } catch (IndexOutOfBoundsException e) {  // offset less buffer - reading beyond boundaries
      throw new ParseException("Wrong parseVersionInfo format: left " + (totalCount - offset) + " bytes");
    }
    // The test runs only after all fields were read, so a packet with the right fields but the
    // wrong total still fails. totalCount is the payload length, so 18 + 3 = 21 passes.
    if ((totalCount + 3) != 21) {  // + 3 due to cmd # + length
      throw new ParseException("Wrong parseVersionInfo format: left " + (totalCount - 21) + " bytes");
    }
    return values;
  }

  /**
   * Does not create a new object. It writes the 9-byte device id and 12-byte MCU id into the
   * VersionInfo already held by MyApplication and returns that same instance. The payload must be
   * exactly 69 bytes (69 + 3 = 72), of which only the first 21 are read.
   */
  public static VersionInfo parseVersionInfo_v3(byte[] data, int totalCount) throws ParseException {
    VersionInfo values = MyApplication.getVersionInfo();
    int offset = 3;
    try {
      byte[] idBytes = new byte[9];
      // The copy runs before the null check, so a packet too short to hold the id is reported as a
      // format error even when no VersionInfo exists yet.
      System.arraycopy(data, offset, idBytes, 0, idBytes.length);
      offset += idBytes.length;
      if (values == null)
        throw new ParseException("Command CMD_BOARD_INFO_3 can't be parsed before CMD_BOARD_INFO");
      values.setDeviceId(idBytes); // 3 -> 12

      idBytes = new byte[12];
      System.arraycopy(data, offset, idBytes, 0, idBytes.length);
      offset += idBytes.length;
      values.setMcuId(idBytes); // 12 -> 24
    } catch (IndexOutOfBoundsException e) {  // offset less buffer - reading beyond boundaries
      throw new ParseException("Wrong parseVersionInfo_v3 format: left " + (totalCount - offset) + " bytes");
    }
    if ((totalCount + 3) != 72) {  // + 3 due to cmd # + length
      throw new ParseException("Wrong parseVersionInfo_v3 format: left " + (totalCount - 72) + " bytes");
    }
    return values;
  }

  /**
   * Reads 5 fixed slots of 48 bytes each from the payload, which starts at index 3. data must
   * hold at least 243 bytes.
   */
  public static void updateProfileNames(byte[] data) {
    // Profile slots are read at fixed positions 3 + 48 * i. No length is passed in, so a short
    // buffer throws ArrayIndexOutOfBoundsException. parseCmd only logs that, and the slots read
    // before it stay updated.
    DeviceParams params = MyApplication.getDeviceParams();
    for (int i = 0; i < DeviceParams.MAX_PROFILES; i++) {
      byte[] nameBytes = new byte[48];
      System.arraycopy(data, 3 + (nameBytes.length * i), nameBytes, 0, nameBytes.length);
      String name = null;
      try {
        // trim() removes leading and trailing characters up to U+0020, which includes the zero
        // bytes that pad a short name to 48 bytes.
        name = new String(nameBytes, "UTF-8").trim();
        // Removes every run of characters that is neither a Unicode letter nor a decimal digit,
        // inside the name as well, so "Pan 2" is stored as "Pan2".
        name = name.replaceAll("[^\\p{L}\\p{Nd}]+", "");
        LogUtils.LOGV("profileName", name);
      } catch (UnsupportedEncodingException e) {
        LogUtils.LOGE(TAG, e.getMessage(), e);
      }
      // A slot that held only padding or punctuation ends up as "" and is stored as null, so
      // callers must expect null profile names.
      params.setProfileName(i, name.equals("") ? null : name);
    }
  }

  /**
   * Writes the same 48-byte slots that updateProfileNames reads, without the 3-byte header. The
   * buffer starts zero-filled, so short names are zero-padded. profileNames must hold at least
   * MAX_PROFILES entries, because the index is read outside the try block.
   */
  public static byte[] getProfileNamesByteArray(String[] profileNames) {
    byte[] buf = new byte[DeviceParams.MAX_PROFILES * 48];
    for (int i = 0; i < DeviceParams.MAX_PROFILES; i++) {
      String name = profileNames[i];
      try {
        // A null or empty name copies a single zero byte, which leaves the slot all zeros.
        // updateProfileNames reads such a slot back as null.
        byte[] nameBytes = {0};
        if (name != null && !name.equals("")) {
          nameBytes = name.getBytes("UTF-8");
        }
        // Names are cut at 48 encoded bytes, not 48 characters. A name of 48 bytes or more fills
        // the slot with no zero byte after it.
        System.arraycopy(nameBytes, 0, buf, i * 48, nameBytes.length < 48 ? nameBytes.length : 48);
      } catch (Exception e) {
        LogUtils.LOGE(TAG, e.getMessage(), e);
      }
    }
    return buf;
  }

  /**
   * Pairs a command code with its printable name for getCommandName.
   */
  public static class CommandName {
    public final String name;
    public final byte code;

    public CommandName(byte code, String name) {
      this.code = code;
      this.name = name;
    }
  }

  /**
   * Only getCommandName reads this table. Where two constants share a value, the earlier row is
   * the one that gets reported.
   */
  public static final CommandName[] names = {
      new CommandName(CMD_BOARD_INFO_3, "CMD_BOARD_INFO_3"),
      new CommandName(CMD_READ_PARAMS_3, "CMD_READ_PARAMS_3"),
      new CommandName(CMD_WRITE_PARAMS_3, "CMD_WRITE_PARAMS_3"),
      new CommandName(CMD_REALTIME_DATA_3, "CMD_REALTIME_DATA_3"),
      new CommandName(CMD_SELECT_IMU_3, "CMD_SELECT_IMU_3"),
      new CommandName(CMD_REALTIME_DATA_4, "CMD_REALTIME_DATA_4"),
      new CommandName(CMD_READ_PROFILE_NAMES, "CMD_READ_PROFILE_NAMES"),
      new CommandName(CMD_WRITE_PROFILE_NAMES, "CMD_WRITE_PROFILE_NAMES"),
      new CommandName(CMD_ERROR, "CMD_ERROR"),
      new CommandName(CMD_READ_PARAMS_EXT, "CMD_READ_PARAMS_EXT"),
      new CommandName(CMD_WRITE_PARAMS_EXT, "CMD_WRITE_PARAMS_EXT"),
      new CommandName(CMD_AUTO_PID, "CMD_AUTO_PID"),
      new CommandName(CMD_READ_ADJ_VARS_CFG, "CMD_READ_ADJ_VARS_CFG"),
      new CommandName(CMD_WRITE_ADJ_VARS_CFG, "CMD_WRITE_ADJ_VARS_CFG"),
      new CommandName(CMD_API_VIRT_CH_CONTROL, "CMD_API_VIRT_CH_CONTROL"),
      new CommandName(CMD_READ_PARAMS_EXT2, "CMD_READ_PARAMS_EXT2"),
      new CommandName(CMD_WRITE_PARAMS_EXT2, "CMD_WRITE_PARAMS_EXT2"),
      new CommandName(CMD_CALIBRATE_ACCELEROMETER, "CMD_CALIBRATE_ACCELEROMETER"),
      new CommandName(CMD_CONTROL_GIMBAL_MOVEMENT, "CMD_CONTROL_GIMBAL_MOVEMENT"),
      new CommandName(CMD_CONFIRM, "CMD_CONFIRM"),
      new CommandName(CMD_REQUEST_RT_DATA, "CMD_REQUEST_RT_DATA"),
      new CommandName(CMD_EXECUTE_MENU, "CMD_EXECUTE_MENU"),
      new CommandName(CMD_CALIBRATE_EXT_FC_GAINS, "CMD_CALIBRATE_EXT_FC_GAINS"),
      new CommandName(CMD_SWITCH_MOTORS_ON, "CMD_SWITCH_MOTORS_ON"),
      new CommandName(CMD_CALIBRATE_FOLLOW_OFFSET, "CMD_CALIBRATE_FOLLOW_OFFSET"),
      new CommandName(CMD_CALIBRATE_POLES_AND_DIRECTION, "CMD_CALIBRATE_POLES_AND_DIRECTION"),
      new CommandName(CMD_READ_PROFILE, "CMD_READ_PROFILE"),
      new CommandName(CMD_VERSION, "CMD_VERSION"),
      new CommandName(CMD_CONTROL_CONFIG, "CMD_CONTROL_CONFIG"),
      new CommandName(CMD_CALIBRATE_GYRO, "CMD_CALIBRATE_GYRO"),
      new CommandName(CMD_SWITCH_MOTORS_OFF, "CMD_SWITCH_MOTORS_OFF"),
      new CommandName(CMD_RESET_DEVICE, "CMD_RESET_DEVICE")
  };


    /**
     * Fills the current profile from a 54-byte EXT2 payload: a skipped byte, two 8-byte MAVLink
     * channel blocks, per-axis fine magnet link, acceleration limit and PID gain, then frame IMU,
     * auto-PID, camera angle limits, flags, auto speed and IMU orientation correction. It returns
     * once the last field is read at index 57, without comparing that index to length.
     */
    public static void updateDeviceParamsExt2(byte[] data, int length) throws ParseException {
        DeviceParams deviceParams = MyApplication.getDeviceParams();
        // Read outside the guarded block: an empty packet fails here
        byte command = data[0];
        int index = 3;
        try {
            // getProfileDataArrayExt2 writes the profile Id into this slot. The reader does not
            // store it.
            byte reserved = data[index++];
            Profile currentProfile = deviceParams.getCurrentProfile();
            Profile.EulerAngle[] angles = new Profile.EulerAngle[]{currentProfile.getRoll(), currentProfile.getPitch(),
                    currentProfile.getYaw()};
            Profile.MavlinkCh[] chs = new Profile.MavlinkCh[]{currentProfile.MavlinkCh1, currentProfile.MavlinkCh2};

            // Two blocks of 8 bytes each: 5 stored fields and 3 skipped bytes. This moves index
            // from 4 to 20.
            for (int ch = 0; ch < 2; ch++) {
                Profile.MavlinkCh mavlinkCh = chs[ch];
                mavlinkCh.MavSrc.set(data[index++] & 0xff);
                mavlinkCh.MavSysId.set(data[index++] & 0xff);
                mavlinkCh.MavCompId.set(data[index++] & 0xff);
                mavlinkCh.MavCfgFlags.set(data[index++] & 0xff);
                mavlinkCh.MavReserved.set(data[index++] & 0xff);
                // skip the rest of the channel block
                index += 3;
            }

            // Each of the three axis loops reads roll, pitch, yaw in that order, matching the
            // angles array and the writer's list.
            for (int axis = 0; axis < 3; axis++) {
                Profile.EulerAngle angle = angles[axis];
                // Unsigned 16-bit value, low byte first, covering 0..65535.
                angle.MotorMagLinkFine.set(getIntUnsigned(data[index++], data[index++]));
            }

            for (int axis = 0; axis < 3; axis++) {
                Profile.EulerAngle angle = angles[axis];
                angle.AccLimit.set(data[index++] & 0xff);
            }

            for (int axis = 0; axis < 3; axis++) {
                Profile.EulerAngle angle = angles[axis];
                angle.PIDGain.set(data[index++] & 0xff);
            }

            currentProfile.FrameImuLpfFreq.set(data[index++] & 0xff);
            currentProfile.setAutoPidCfg(data[index++] & 0xff);
            currentProfile.setAutoPidGain(data[index++] & 0xff);
            // Three signed 16-bit values, in argument order. Each pair is low byte then high byte,
            // so 0x18, 0xFC gives -1000.
            currentProfile.setFrameCamAngleMin(getIntSigned(data[index++], data[index++]),
                    getIntSigned(data[index++], data[index++]),
                    getIntSigned(data[index++], data[index++]));
            currentProfile.setFrameCamAngleMax(getIntSigned(data[index++], data[index++]),
                    getIntSigned(data[index++], data[index++]),
                    getIntSigned(data[index++], data[index++]));
            // After these 2 bytes index is 49. The auto-speed bytes and three orientation words
            // that follow bring it to 57.
            currentProfile.setGeneralFlags2(getIntUnsigned(data[index++], data[index++]));
            currentProfile.setAutoSpeed(data[index++] & 0xff);
            currentProfile.setAutoAccLimiter(data[index++] & 0xff);
            currentProfile.setImuOrientationCorr(getIntSigned(data[index++], data[index++]),
                    getIntSigned(data[index++], data[index++]),
                    getIntSigned(data[index++], data[index++]));
            return;
        } catch (IndexOutOfBoundsException e) {
            throw new ParseException("Wrong updateDeviceParams format: left " + (length - index) + " bytes");
        }
    }

    /**
     * Reads a 15-byte state payload into the current profile. It holds two signed 16-bit RC
     * readings rescaled to -500..500, a trigger action byte, six skipped bytes, and a
     * little-endian float analog value. Only bounds are checked; extra trailing bytes are not
     * compared against length.
     */
    public static void updateAdjustVarsState(byte[] data, int length) throws ParseException {
        DeviceParams deviceParams = MyApplication.getDeviceParams();
        int index = 3;
        try {
            Profile currentProfile = deviceParams.getCurrentProfile();
            // Rescales the raw signed value with map. For example, 8192 gives 1000 * (24576 /
            // 32768) - 500 = 250, and anything beyond ±16384 is clamped to ±500.
            currentProfile.SelectedTriggerRcData.set(map(get2s(data[index++], data[index++]), -16384, 16384, -500, 500));
            currentProfile.SelectedTriggerAction.set(get1u(data[index++]));
            currentProfile.SelectedAnalogRcData.set(map(get2s(data[index++], data[index++]), -16384, 16384, -500, 500));
            // values present in the packet but not used
            get4s(data[index++], data[index++], data[index++], data[index++]);
            get2s(data[index++], data[index++]);
            // get4f puts the first of the four bytes in the lowest position, so bytes 00 00 80 3F
            // decode to 1.0f.
            currentProfile.SelectedAnalogValue.set(get4f(data[index++], data[index++], data[index++], data[index++]));
            return;
        } catch (IndexOutOfBoundsException e) {
            throw new ParseException("Wrong updateAdjustVarsState format: left " + (length - index) + " bytes");
        }
    }

    /**
     * Reads the adjustable-variable configuration into the current profile: 6 bytes for each
     * TriggerTypes entry, 4 for each AnalogTypes entry, then 8 reserved bytes. The payload must
     * match that size exactly, so the slot counts in Profile fix the expected packet length.
     */
    public static void updateAdjustVarsCfg(byte[] data, int length) throws ParseException {
        DeviceParams deviceParams = MyApplication.getDeviceParams();
        // Read outside the guarded block: an empty packet fails here
        byte command = data[0];
        int index = 3;
        try {
            Profile currentProfile = deviceParams.getCurrentProfile();

            // The number of entries read is the length of the profile's own array, not a count
            // taken from the packet.
            for (Profile.TriggerType type : currentProfile.TriggerTypes) {
                type.SrcCh.set(data[index++] & 0xff);
                type.Action1.set(data[index++] & 0xff);
                type.Action2.set(data[index++] & 0xff);
                type.Action3.set(data[index++] & 0xff);
                type.Action4.set(data[index++] & 0xff);
                type.Action5.set(data[index++] & 0xff);
            }

            for (Profile.AnalogType type : currentProfile.AnalogTypes) {
                type.SrcCh.set(data[index++] & 0xff);
                type.ParamID.set(data[index++] & 0xff);
                type.MinVal.set(data[index++] & 0xff);
                type.MaxVal.set(data[index++] & 0xff);
            }

            // trailing reserved bytes
            index += 8;
            // Accepts only an exact fit. With, say, 2 trigger and 3 analog slots, the payload must
            // be 12 + 12 + 8 = 32 bytes, so index ends at 35.
            if (length + 3 == index) {
                return;
            }
        } catch (IndexOutOfBoundsException e) {
            // reported below
        }
        // Both a buffer too short for the slot arrays and a size mismatch end here with the same
        // message.
        throw new ParseException("Wrong updateDeviceParams format: left " + (length - index) + " bytes");
    }


	/**
	 * Parses the extended device parameter block from a received byte array
	 * and writes the values into the current profile.
	 */
	static public void updateDeviceParamsExt(byte[] buf, int len) throws ParseException {
		// Fills the current profile from a 104-byte EXT payload: a profile number byte and then
		// 103 bytes of filter, encoder, motor and magnetometer settings. Most per-axis values are
		// grouped by field, with three consecutive bytes for roll, pitch and yaw.
		// getProfileDataArrayExt writes the same order, with the profile Id in the first byte.
		DeviceParams deviceParams = MyApplication.getDeviceParams();
		final int N_AXIS = 3;
		byte dataType;
		int i;
		// Reading byte 0 before the try block means an empty buffer raises
		// ArrayIndexOutOfBoundsException, not ParseException. parseCmd then only logs it.
		i = 0; dataType = buf[i++];
		try {
			// Moves i from 1 to 3, the first payload byte. The profile number read next is not
			// stored in the profile.
			i += 2; // skip two header bytes
			byte profileNumber = buf[i++];
			Profile currentProfile = deviceParams.getCurrentProfile();
			Profile.EulerAngle[] euler = new Profile.EulerAngle[] {
					currentProfile.getRoll(),
					currentProfile.getPitch(),
					currentProfile.getYaw(),
			};
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].Notch1Freq.set(buf[i++] & 0xff);
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].Notch1Width.set(buf[i++] & 0xff);
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].Notch2Freq.set(buf[i++] & 0xff);
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].Notch2Width.set(buf[i++] & 0xff);
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].Notch3Freq.set(buf[i++] & 0xff);
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].Notch3Width.set(buf[i++] & 0xff);
			// LpfFreq is an unsigned 16-bit value per axis, 6 bytes in all, low byte first.
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].LpfFreq.set((getIntUnsigned(buf[i++], buf[i++])));
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].FiltersEn.set(buf[i++] & 0xff);
			// Encoder offsets and field offsets are signed 16-bit values per axis; 12 bytes in
			// all.
			currentProfile.setEncoderOffset(getIntSigned(buf[i++], buf[i++]), getIntSigned(buf[i++], buf[i++]), getIntSigned(buf[i++], buf[i++]));
			currentProfile.setEncoderFldOffset(getIntSigned(buf[i++], buf[i++]), getIntSigned(buf[i++], buf[i++]), getIntSigned(buf[i++], buf[i++]));
			currentProfile.setEncoderManualSetTime(buf[i++] & 0xff, buf[i++] & 0xff, buf[i++] & 0xff);
			currentProfile.setMotorHeatingFactor(buf[i++] & 0xff, buf[i++] & 0xff, buf[i++] & 0xff);
			currentProfile.setMotorCollingFactor(buf[i++] & 0xff, buf[i++] & 0xff, buf[i++] & 0xff);
			currentProfile.setReservedParamsExt(getIntUnsigned(buf[i++], buf[i++]));
			currentProfile.FollowInsideDeadband.set(buf[i++] & 0xff);
			currentProfile.setMotorMagLink(buf[i++] & 0xff, buf[i++] & 0xff, buf[i++] & 0xff);
			currentProfile.setMotorGearing(getIntUnsigned(buf[i++], buf[i++]), getIntUnsigned(buf[i++], buf[i++]), getIntUnsigned(buf[i++], buf[i++]));
			// The encoder limits are passed as raw signed bytes (-128..127), while most other
			// single-byte fields are masked to 0..255.
			currentProfile.setEncoderLimitMin(buf[i++], buf[i++], buf[i++]);
			currentProfile.setEncoderLimitMax(buf[i++], buf[i++], buf[i++]);

			// The (int) cast sign-extends, so 0xF6 is stored as -10. The writer's intToByteU turns
			// -10 back into 0xF6.
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].Notch1Gain.set((int) buf[i++]);
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].Notch2Gain.set((int) buf[i++]);
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].Notch3Gain.set((int) buf[i++]);

			currentProfile.BeeperVolume.set(buf[i++] & 0xff);

			currentProfile.setEncoderGearRatio(getIntUnsigned(buf[i++], buf[i++]), getIntUnsigned(buf[i++], buf[i++]), getIntUnsigned(buf[i++], buf[i++]));
			currentProfile.setEncoderType(buf[i++] & 0xff, buf[i++] & 0xff, buf[i++] & 0xff);
			currentProfile.setEncoderCfg(buf[i++] & 0xff, buf[i++] & 0xff, buf[i++] & 0xff);

			for(int axis=0; axis<N_AXIS; axis++) euler[axis].OuterP.set(buf[i++] & 0xff);
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].OuterI.set(buf[i++] & 0xff);
			// The magnetometer axis and declination bytes stay signed, while magTrust is masked to
			// 0..255.
			currentProfile.setMagAxisTop(buf[i++]);
			currentProfile.setMagAxisRight(buf[i++]);
			currentProfile.setMagTrust(buf[i++] & 0xff);
			currentProfile.setMagDeclination(buf[i++]);
			currentProfile.AccLpfFreq.set(getIntUnsigned(buf[i++], buf[i++]));
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].DTermLpfFreq.set(buf[i++] & 0xff);

		} catch(IndexOutOfBoundsException e) {
			throw new ParseException("Wrong updateDeviceParamsExt format: left " + (len - i) + " bytes");
		}
		// After the last field, i must equal len + 3; comparing i - 1 with len + 2 is the same
		// test. A 104-byte payload leaves i at 107.
		if(len + 2 != i - 1)
			throw new ParseException("Wrong updateDeviceParamsExt format: left " + (len - i + 1) + " bytes");
	}


    /**
     * Fills the current profile from a READ_PARAMS payload. The base layout is 108 bytes: a header
     * byte, 106 field bytes and the profile Id. When byte 0 is CMD_READ_PARAMS_3, a 26-byte block
     * of memory angles, servo, adaptive PID, follow filter, flags and axis-order fields is
     * inserted before the Id, giving 134 bytes. getProfileDataArray writes the same order.
     */
    public static void updateDeviceParams(byte[] bs, int len) throws ParseException {
        DeviceParams deviceParams = MyApplication.getDeviceParams();
        // header byte 0 selects the layout; CMD_READ_PARAMS_3 carries the extended block
        byte command = bs[0];
        // Fields start at 4 because offset 3 is the first payload byte, which is not stored. The
        // profile Id is taken from the last payload byte instead.
        int pos = 4;
        try {
            // bytes 1..3 are not parsed, but the header must be complete
            byte headerEnd = bs[3];

            Profile pp = deviceParams.getCurrentProfile();
            Profile.EulerAngle roll = pp.getRoll();
            Profile.EulerAngle pitch = pp.getPitch();
            Profile.EulerAngle[] angles = new Profile.EulerAngle[] {roll, pitch, pp.getYaw()};
            //angle settings
            for (int i=0; i<3; i++) {
                Profile.EulerAngle a = angles[i];
                a.P.set(bs[pos++] & 0xff);
                a.I.set(bs[pos++] & 0xff);
                a.D.set(bs[pos++] & 0xff);
                a.Power.set(bs[pos++] & 0xff);
                a.Invert.set(bs[pos++] & 0xff);
                a.Poles.set(bs[pos++] & 0xff);
            }
            pp.setLimitAngleAcc(bs[pos++] & 0xff);
            // Only roll and pitch carry ExtFcGain. The (int) cast keeps the byte signed, so 0xFB
            // is stored as -5.
            roll.ExtFcGain.set((int) bs[pos++]);
            pitch.ExtFcGain.set((int) bs[pos++]);
            for (int i=0; i<3; i++) {
                Profile.EulerAngle a = angles[i];
                // Signed 16-bit limits, low byte first. This loop takes 8 bytes per axis, 24 in
                // all.
                a.RcMinAngle.set(getIntSigned(bs[pos++], bs[pos++]));
                a.RcMaxAngle.set(getIntSigned(bs[pos++], bs[pos++]));
                a.RcMode.set(bs[pos++] & 0xff);
                a.RcLpf.set(bs[pos++] & 0xff);
                a.RcSpeed.set(bs[pos++] & 0xff);
                a.RcFollow.set(bs[pos++] & 0xff);
            }

            pp.GyroTrust.set(bs[pos++] & 0xff);
            pp.UseModel.set(bs[pos++] & 0xff);
            pp.PwmFreq.set(bs[pos++] & 0xff);
            pp.SerialSpeed.set(bs[pos++] & 0xff);
            for (int i=0; i<3; i++) {
                Profile.EulerAngle a = angles[i];
                // RcTrim is a signed byte and the writer masks it back, so negative trims
                // round-trip.
                a.RcTrim.set((int) bs[pos++]);
            }
            pp.RcDeadband.set(bs[pos++] & 0xff);
            pp.RcExpoRate.set(bs[pos++] & 0xff);
            pp.RcVirtMode.set(bs[pos++] & 0xff);
            for (int i=0; i<3; i++) {
                Profile.EulerAngle a = angles[i];
                a.RcMap.set(bs[pos++] & 0xff);
            }
            pp.RcMapCmd.set(bs[pos++] & 0xff);

            roll.RcMapFc.set(bs[pos++] & 0xff);
            pitch.RcMapFc.set(bs[pos++] & 0xff);
            roll.RcMixFc.set(bs[pos++] & 0xff);
            pitch.RcMixFc.set(bs[pos++] & 0xff);

            pp.FollowMode.set(bs[pos++] & 0xff);
            pp.FollowDeadband.set(bs[pos++] & 0xff);
            pp.FollowExpoRate.set(bs[pos++] & 0xff);
            for (int i=0; i<3; i++) {
                Profile.EulerAngle a = angles[i];
                a.FollowOffset.set((int) bs[pos++]);
            }
            pp.AxisTop.set(bs[pos++] & 0xff);
            pp.AxisRight.set(bs[pos++] & 0xff);

            pp.FrameAxisTop.set(bs[pos++] & 0xff);
            pp.FrameAxisRight.set(bs[pos++] & 0xff);
            pp.FrameIMUpos.set(bs[pos++] & 0xff);
            pp.GyroDeadband.set(bs[pos++] & 0xff);
            pp.setGyroSens(bs[pos++] & 0xff);
            pp.I2cInternalPullups.set(bs[pos++] & 0xff);
            pp.SkipGyroCalib.set(bs[pos++] & 0xff);

            pp.RcCmdLow.set(bs[pos++] & 0xff);
            pp.RcCmdMid.set(bs[pos++] & 0xff);
            pp.RcCmdHigh.set(bs[pos++] & 0xff);
            pp.MenuCmd1.set(bs[pos++] & 0xff);
            pp.MenuCmd2.set(bs[pos++] & 0xff);
            pp.MenuCmd3.set(bs[pos++] & 0xff);
            pp.MenuCmd4.set(bs[pos++] & 0xff);
            pp.MenuCmd5.set(bs[pos++] & 0xff);
            pp.MenuCmdLong.set(bs[pos++] & 0xff);

            for (int i=0; i<3; i++) {
                Profile.EulerAngle a = angles[i];
                a.OutputValue.set(bs[pos++] & 0xff);
            }

            pp.BatThresholdAlarm.set(getIntSigned(bs[pos++], bs[pos++]));
            pp.BatThresholdMotors.set(getIntSigned(bs[pos++], bs[pos++]));
            pp.BatCompRef.set(getIntSigned(bs[pos++], bs[pos++]));
            pp.BeeperModes.set(bs[pos++] & 0xff);

            pp.FollowRollMixStart.set(bs[pos++] & 0xff);
            pp.FollowRollMixRange.set(bs[pos++] & 0xff);
            for (int i=0; i<3; i++) {
                Profile.EulerAngle a = angles[i];
                a.BoosterPower.set(bs[pos++] & 0xff);
            }
            for (int i=0; i<3; i++) {
                Profile.EulerAngle a = angles[i];
                a.FollowSpeed.set(bs[pos++] & 0xff);
            }
            // This is the last base field, so pos is now 110.
            pp.FrameAngleFromMotors.set(bs[pos++] & 0xff);

            // Any other command skips this block, so the byte after FrameAngleFromMotors is taken
            // as Id.
            if (command == CMD_READ_PARAMS_3) {
                // The extended block adds 26 bytes and moves pos from 110 to 136.
                for (int i=0; i<3; i++) {
                    Profile.EulerAngle a = angles[i];
                    a.RcMemoryAngle.set(getIntSigned(bs[pos++], bs[pos++]));
                }
                pp.Servo1Out.set(bs[pos++] & 0xff);
                pp.Servo2Out.set(bs[pos++] & 0xff);
                pp.Servo3Out.set(bs[pos++] & 0xff);
                pp.Servo4Out.set(bs[pos++] & 0xff);
                pp.ServoRate.set(bs[pos++] & 0xff);
                pp.AdaptivePIDEnabled.set(bs[pos++] & 0xff);
                pp.AdaptivePIDThreshold.set(bs[pos++] & 0xff);
                pp.AdaptivePIDRate.set(bs[pos++] & 0xff);
                pp.AdaptivePIDRecoveryFactor.set(bs[pos++] & 0xff);

                for (int i=0; i<3; i++) {
                    Profile.EulerAngle a = angles[i];
                    a.FollowLpf.set(bs[pos++] & 0xff);
                }

                // Read as signed 16-bit, so a flag word with bit 15 set appears negative. The
                // writer's low and high bytes restore the same 16 bits.
                pp.GeneralFlags1.set(getIntSigned(bs[pos++], bs[pos++]));

                pp.ProfileFlags1.set(getIntSigned(bs[pos++], bs[pos++]));

                pp.SpektrumMode.set(bs[pos++] & 0xff);
                pp.OrderOfAxes.set(bs[pos++] & 0xff);
                pp.EulerOrder.set(bs[pos++] & 0xff);
                pp.setCurIMU(bs[pos++] & 0xff);
            }

            // pos is not advanced, so it still points at the Id byte, the last payload byte.
            pp.Id.set(bs[pos] & 0xff);
            // The Id must sit at offset len + 2. The base layout therefore needs len 108 (pos 110)
            // and the extended one len 134 (pos 136). Any other length gets the error below.
            if (len + 2 == pos) {
                return;
            }
        } catch (IndexOutOfBoundsException e) {
            throw new ParseException("Wrong updateDeviceParams format: left " + (len - pos) + " bytes");
        }
        throw new ParseException("Wrong updateDeviceParams format: left " + (len - pos) + " bytes");
    }


	/**
	 * Stores the auto-tuned PID values into the current profile's axes. The 57-byte payload is
	 * grouped by coefficient: three P bytes for roll, pitch, yaw, then three I, then three D, then
	 * 48 bytes this method does not read.
	 */
	private static void updateAutoPID(byte[] data, int initSize) throws ParseException {
		DeviceParams deviceParams = MyApplication.getDeviceParams();

		int index=3;
		List<Profile.EulerAngle> eulerAngles;
		try {
			// This block only gathers the three axis objects and reads no packet bytes.
			Profile profile = deviceParams.getCurrentProfile();
			eulerAngles=new ArrayList<>(Arrays.asList(profile.getRoll(),profile.getPitch(),profile.getYaw()));
		} catch (IndexOutOfBoundsException e) {
			throw new ParseException("Wrong updateAutoPID format: left " + (initSize - index) + " bytes");
		}

		try {
			for (int ii = 0; ii < 3; ++ii) {
				eulerAngles.get(ii).P.set(data[index++] & 0xFF);
			}
			for (int ii = 0; ii < 3; ++ii) {
				Profile.EulerAngle eulerAngle = eulerAngles.get(ii);
				eulerAngle.I.set(data[index++] & 0xFF);
			}
			for (int ii = 0; ii < 3; ++ii) {
				Profile.EulerAngle eulerAngle = eulerAngles.get(ii);
				eulerAngle.D.set(data[index++] & 0xFF);
			}
		} catch (IndexOutOfBoundsException e) {
			throw new ParseException("Wrong updateAutoPID format: left " + (initSize - index) + " bytes");
		}

		// The 9 PID bytes left index at 12. Skipping the 48 unread bytes gives 60, which matches
		// only a 57-byte payload.
		index+=48;
		if (initSize+3!=index)
			throw new ParseException("Wrong updateAutoPID format: left " + (initSize - index) + " bytes");
	}



	/**
	 * Adds bytes from index 4 up to size - 1 and compares the low byte of the total with the given
	 * unsigned sum.
	 */
	private static boolean isValid(byte[] res, int size, int querySum) {
		int summ = 0;
		for (int ii=4; ii<size; ++ii)
			summ+=res[ii];
		// Adding signed bytes and then masking keeps the same low eight bits as unsigned addition
		// modulo 256.
		return (summ & 0xff)==querySum;
	}

	/**
	 * Decodes a status packet into a new RealTimeData, not shared state: sensor and debug words,
	 * RC inputs, angles in degrees, cycle and error counters, battery, IMU and profile, and motor
	 * power. The standard layout is 63 payload bytes. CMD_REALTIME_DATA_4 adds 6 bytes of motor
	 * angles and 55 bytes that are skipped, 124 bytes in all. The size must match exactly.
	 */
	public static RealTimeData parseRealTimeData(byte[] res, int initSize) throws ParseException {
        RealTimeData realTimeData = new RealTimeData();

		byte cmdId = res[0];
		int index = 3;
		try {
			//parse angles
			List<RealTimeData.EulerAngleRT> eulerAngles=new ArrayList<>(Arrays.asList(realTimeData.getRoll(),realTimeData.getPitch(),realTimeData.getYaw()));
			// For each axis, acc comes before gyro (roll acc, roll gyro, pitch acc, ...), 12 bytes
			// in all, which ends at index 15.
			for(RealTimeData.EulerAngleRT eulerAngle:eulerAngles){
				eulerAngle.setAcc(getIntSigned(res[index++], res[index++]));
				eulerAngle.setGyro(getIntSigned(res[index++], res[index++]));
			}

			//parse debug
			realTimeData.setDebug1(getIntSigned(res[index++], res[index++]));
			realTimeData.setDebug2(getIntSigned(res[index++], res[index++]));
			realTimeData.setDebug3(getIntSigned(res[index++], res[index++]));
			realTimeData.setDebug4(getIntSigned(res[index++], res[index++]));

			//parse rc and angles, 2-byte angle values are scaled by 180/8192 degrees
			for(RealTimeData.EulerAngleRT eulerAngle:eulerAngles){
				// RC inputs and the RC command are stored raw; only the angle groups further down
				// are scaled to degrees.
				eulerAngle.setRc(getIntSigned(res[index++], res[index++]));
			}
			realTimeData.setRcCmd(getIntSigned(res[index++], res[index++]));
			// Only roll and pitch have an ExtFc value.
			realTimeData.getRoll().setExtFc(getIntSigned(res[index++], res[index++]));
			realTimeData.getPitch().setExtFc(getIntSigned(res[index++], res[index++]));
			for(RealTimeData.EulerAngleRT eulerAngle:eulerAngles){
				// ANGLE14_DEGREE_SCALE is 180/8192 degrees per unit. For example, 4096 gives 90 degrees and
				// -8192 gives -180 degrees.
				eulerAngle.setAngle(getIntSigned(res[index++], res[index++]) * ANGLE14_DEGREE_SCALE);
			}
			for(RealTimeData.EulerAngleRT eulerAngle:eulerAngles){
				eulerAngle.setFrameAngle(getIntSigned(res[index++], res[index++]) * ANGLE14_DEGREE_SCALE);
			}
			for(RealTimeData.EulerAngleRT eulerAngle:eulerAngles){
				eulerAngle.setRcAngle(getIntSigned(res[index++], res[index++]) * ANGLE14_DEGREE_SCALE);
			}

			//parse param
			realTimeData.setCycleTime(getIntSigned(res[index++], res[index++]));
			// The I2C error count is unsigned 16-bit and the cycle time and battery level are
			// signed, so a value above 32767 would turn negative in the signed fields.
			realTimeData.setI2cErrorCount(getIntUnsigned(res[index++], res[index++]));
			realTimeData.setErrorCode(res[index++] & 0xFF);
			realTimeData.setBatLevel(getIntSigned(res[index++], res[index++]));
			realTimeData.setOtherFlags(res[index++] & 0xFF);

			//parse status
			realTimeData.setCurImu(res[index++] & 0xFF);
			realTimeData.setCurProfile(res[index++] & 0xFF);
			// A profile index at MAX_PROFILES or above returns null before the length check.
			// parseCmd stores that null through MyApplication.setCurRealtimeData and still posts
			// MESSAGE_RT_DATA.
			if (realTimeData.getCurProfile()<0 || realTimeData.getCurProfile()>=DeviceParams.MAX_PROFILES)
				return null;

			for(RealTimeData.EulerAngleRT eulerAngle:eulerAngles){
				eulerAngle.setPower(res[index++] & 0xFF);
			}

			// extended data for command 0x19
			if (cmdId == CMD_REALTIME_DATA_4) {
                for (RealTimeData.EulerAngleRT eulerAngle :eulerAngles) {
                    eulerAngle.setMotorAngle(getIntSigned(res[index++], res[index++]) * ANGLE14_DEGREE_SCALE);
                }
                // The 55 skipped bytes take index from 72 to 127, so a CMD_REALTIME_DATA_4 payload
                // must be 124 bytes.
                index+=1+6+2+6+1+1+1+1+6+30;
            }
			
		} catch (IndexOutOfBoundsException e) {
			throw new ParseException("Wrong parseRealTimeData format: left " + (initSize-index) + " bytes");
		}

		// The short layout ends at index 66 (payload 63) and the long one at 127 (payload 124).
		// Any other size is rejected even when every field was read.
		if (initSize+3!=index)
			throw new ParseException("Wrong parseRealTimeData format: left " + (initSize-index) + " bytes");
        return realTimeData;
	}

    /**
     * Builds a 5-byte request from the current profile's selected trigger slot and the source
     * channel and parameter id of the selected analog slot. SelectedAnalogSlot must be a valid
     * index into AnalogTypes.
     */
    public static byte[] getDataAdjVarsState() {
        Profile mCurrentProfile = MyApplication.getDeviceParams().getCurrentProfile();
        byte[] data = new byte[5];
        data[0] = intToByteU(mCurrentProfile.SelectedTriggerSlot.get());
        Profile.AnalogType param = mCurrentProfile.AnalogTypes[mCurrentProfile.SelectedAnalogSlot.get()];
        data[1] = intToByteU(param.SrcCh.get());
        data[2] = intToByteU(param.ParamID.get());
        // Bytes 3 and 4 repeat the analog slot's SrcCh and ParamID from bytes 1 and 2.
        data[3] = intToByteU(param.SrcCh.get());
        data[4] = intToByteU(param.ParamID.get());
        return data;
    }
	
    /**
     * Writes the EXT2 layout that updateDeviceParamsExt2 reads, with the profile Id in the first
     * byte. The 54 field bytes are followed by 97 reserved bytes, so the returned array is 151
     * bytes. It returns null only when there is no current profile.
     */
    public static byte[] getProfileDataArrayExt2(DeviceParams params) {
        byte[] data = new byte[256];
        int offset = 0;
        Profile profile = params.getCurrentProfile();
        if (profile == null)
            return null;
        data[offset++] = intToByteU(profile.Id.get());
        List<Profile.EulerAngle> eulerAngles = new ArrayList<>(Arrays.asList(profile.getRoll(), profile.getPitch(), profile.getYaw()));
        Profile.MavlinkCh [] mavlinks = {profile.MavlinkCh1, profile.MavlinkCh2};
        for (Profile.MavlinkCh mavlinkCh:mavlinks) {
            data[offset++] = intToByteU(mavlinkCh.MavSrc.get());
            data[offset++] = intToByteU(mavlinkCh.MavSysId.get());
            data[offset++] = intToByteU(mavlinkCh.MavCompId.get());
            data[offset++] = intToByteU(mavlinkCh.MavCfgFlags.get());
            data[offset++] = intToByteU(mavlinkCh.MavReserved.get());
            // Pads each MAVLink block to 8 bytes. The reader skips these three bytes.
            data[offset++] = intToByteU(0);
            data[offset++] = intToByteU(0);
            data[offset++] = intToByteU(0);
        }
        for (Profile.EulerAngle eulerAngle:eulerAngles) {
            data[offset++] = getFirstByte(eulerAngle.MotorMagLinkFine.get());
            data[offset++] = getSecondByte(eulerAngle.MotorMagLinkFine.get());
        }
        for (int ii=0; ii<3; ++ii)
            data[offset++] = intToByteU(eulerAngles.get(ii).AccLimit.get());
        for (int ii=0; ii<3; ++ii)
            data[offset++] = intToByteU(eulerAngles.get(ii).PIDGain.get());
        data[offset++] = intToByteU(profile.FrameImuLpfFreq.get());
        data[offset++] = intToByteU(profile.getAutoPidCfg());
        data[offset++] = intToByteU(profile.getAutoPidGain());
        for (int ii=0; ii<3; ++ii) {
            data[offset++] = getFirstByte(profile.getFrameCamAngleMin()[ii]);
            data[offset++] = getSecondByte(profile.getFrameCamAngleMin()[ii]);
        }
        for (int ii=0; ii<3; ++ii) {
            data[offset++] = getFirstByte(profile.getFrameCamAngleMax()[ii]);
            data[offset++] = getSecondByte(profile.getFrameCamAngleMax()[ii]);
        }
        data[offset++] = getFirstByte(profile.getGeneralFlags2());
        data[offset++] = getSecondByte(profile.getGeneralFlags2());
        data[offset++] = intToByteU(profile.getAutoSpeed());
        data[offset++] = intToByteU(profile.getAutoAccLimiter());
        for (int ii=0; ii<3; ++ii) {
            data[offset++] = getFirstByte(profile.getImuOrientationCorr()[ii]);
            data[offset++] = getSecondByte(profile.getImuOrientationCorr()[ii]);
        }
        // All 97 reserved bytes get the same value from getReservedExt2, which moves offset from
        // 54 to 151.
        for (int ii=0; ii<97; ++ii)
            data[offset++] = intToByteU(profile.getReservedExt2());
        // The 256-byte scratch buffer is cut to the bytes actually written.
        byte[] arrayTrimmed = new byte[offset];
		System.arraycopy(data,0,arrayTrimmed,0,offset);
        return arrayTrimmed;
    }


    /**
     * Mirrors updateAdjustVarsCfg: 6 bytes per trigger slot, 4 per analog slot, then 8 zero bytes,
     * with no header byte. The 128-byte scratch buffer limits this to 6N + 4M + 8 <= 128, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static byte[] getProfileDataArrayAdjVarsCfg(DeviceParams params) {
        byte[] profDataAdd = new byte[128]; //Массив для транспортировки данных
        int counter;

        Profile prof = params.getCurrentProfile();
        if (prof == null) return null;

        counter = 0;
        for (Profile.TriggerType trigger : prof.TriggerTypes) {
            profDataAdd[counter++] = intToByteU(trigger.SrcCh.get());
            profDataAdd[counter++] = intToByteU(trigger.Action1.get());
            profDataAdd[counter++] = intToByteU(trigger.Action2.get());
            profDataAdd[counter++] = intToByteU(trigger.Action3.get());
            profDataAdd[counter++] = intToByteU(trigger.Action4.get());
            profDataAdd[counter++] = intToByteU(trigger.Action5.get());
        }
        for (Profile.AnalogType analog : prof.AnalogTypes) {
            profDataAdd[counter++] = intToByteU(analog.SrcCh.get());
            profDataAdd[counter++] = intToByteU(analog.ParamID.get());
            profDataAdd[counter++] = intToByteU(analog.MinVal.get());
            profDataAdd[counter++] = intToByteU(analog.MaxVal.get());
        }
        //Резервные байты остаются нулевыми
        counter += 8;

        byte[] output = new byte[counter];
        System.arraycopy(profDataAdd, 0, output, 0, counter);
        return output;
    }

    /**
     * Writes the READ_PARAMS field order that updateDeviceParams reads: profile Id, 106 base field
     * bytes, the 26-byte extended block for boards at BOARD_VER_3 or above, then the Id again. The
     * result is 108 or 134 bytes. It reads params.Profile, not getCurrentProfile(), and returns
     * null only when that field is null.
     */
    @SuppressWarnings("PointlessArithmeticExpression")
    public static byte[] getProfileDataArray(DeviceParams params) {
        byte[] profDataAdd = new byte[256]; //Массив для транспортировки данных
        int i, j;
        int counter;

        Profile prof = params.Profile;
        if (prof == null) return null;
        profDataAdd[0] = intToByteU(prof.Id.get()); //Номер профиля

        Profile.EulerAngle pid_roll = prof.getRoll();
        Profile.EulerAngle pid_pitch = prof.getPitch();
        Profile.EulerAngle pid_yaw = prof.getYaw();

        Profile.EulerAngle[] pids = {pid_roll, pid_pitch, pid_yaw};

        counter = 1;
        for (i = 0; i < 3; i++) {
            Profile.EulerAngle pid = pids[i];

            profDataAdd[counter++] = intToByteU(pid.P.get());
            profDataAdd[counter++] = intToByteU(pid.I.get());
            profDataAdd[counter++] = intToByteU(pid.D.get());
            profDataAdd[counter++] = intToByteU(pid.Power.get());
            profDataAdd[counter++] = intToByteU(pid.Invert.get());
            profDataAdd[counter++] = intToByteU(pid.Poles.get());
        }
        profDataAdd[counter++] = intToByteU(prof.getLimitAngleAcc());

        // intToByteU keeps the low 8 bits, so a signed gain of -5 is sent as 0xFB and read back as
        // -5.
        profDataAdd[counter++] = intToByteU(pid_roll.ExtFcGain.get());
        profDataAdd[counter++] = intToByteU(pid_pitch.ExtFcGain.get());

        for (i = 0; i < 3; i++) {
            Profile.EulerAngle pid = pids[i];
            profDataAdd[counter++] = getFirstByte(pid.RcMinAngle.get());
            profDataAdd[counter++] = getSecondByte(pid.RcMinAngle.get());
            profDataAdd[counter++] = getFirstByte(pid.RcMaxAngle.get());
            profDataAdd[counter++] = getSecondByte(pid.RcMaxAngle.get());
            profDataAdd[counter++] = intToByteU(pid.RcMode.get());
            profDataAdd[counter++] = intToByteU(pid.RcLpf.get());
            profDataAdd[counter++] = intToByteU(pid.RcSpeed.get());
            profDataAdd[counter++] = intToByteU(pid.RcFollow.get());
        }
        profDataAdd[counter++] = intToByteU(prof.GyroTrust.get());
        profDataAdd[counter++] = intToByteU(prof.UseModel.get());
        profDataAdd[counter++] = intToByteU(prof.PwmFreq.get());
        profDataAdd[counter++] = intToByteU(prof.SerialSpeed.get());
        for (j = 0; j < 3; j++) {
            Profile.EulerAngle pid = pids[j];
            // The mask keeps negative trims as two's complement bytes, as the reader expects.
            profDataAdd[counter++] = (byte) (pid.RcTrim.get() & 0xFF);
        }
        profDataAdd[counter++] = intToByteU(prof.RcDeadband.get());
        profDataAdd[counter++] = intToByteU(prof.RcExpoRate.get());
        profDataAdd[counter++] = intToByteU(prof.RcVirtMode.get());

        for (j = 0; j < 3; j++) {
            Profile.EulerAngle pid = pids[j];
            profDataAdd[counter++] = intToByteU(pid.RcMap.get());
        }
        profDataAdd[counter++] = intToByteU(prof.RcMapCmd.get());
        profDataAdd[counter++] = intToByteU(pid_roll.RcMapFc.get());
        profDataAdd[counter++] = intToByteU(pid_pitch.RcMapFc.get());
        profDataAdd[counter++] = intToByteU(pid_roll.RcMixFc.get());
        profDataAdd[counter++] = intToByteU(pid_pitch.RcMixFc.get());
        profDataAdd[counter++] = intToByteU(prof.FollowMode.get());
        profDataAdd[counter++] = intToByteU(prof.FollowDeadband.get());
        profDataAdd[counter++] = intToByteU(prof.FollowExpoRate.get());

        for (j = 0; j < 3; j++) {
            Profile.EulerAngle pid = pids[j];
            profDataAdd[counter++] = (byte) (pid.FollowOffset.get() & 0xFF);
        }

        profDataAdd[counter++] = intToByteU(prof.AxisTop.get());
        profDataAdd[counter++] = intToByteU(prof.AxisRight.get());
        profDataAdd[counter++] = intToByteU(prof.FrameAxisTop.get());
        profDataAdd[counter++] = intToByteU(prof.FrameAxisRight.get());
        profDataAdd[counter++] = intToByteU(prof.FrameIMUpos.get());
        profDataAdd[counter++] = intToByteU(prof.GyroDeadband.get());
        profDataAdd[counter++] = intToByteU(prof.getGyroSens());
        profDataAdd[counter++] = intToByteU(prof.I2cInternalPullups.get());
        profDataAdd[counter++] = intToByteU(prof.SkipGyroCalib.get());
        profDataAdd[counter++] = intToByteU(prof.RcCmdLow.get());
        profDataAdd[counter++] = intToByteU(prof.RcCmdMid.get());
        profDataAdd[counter++] = intToByteU(prof.RcCmdHigh.get());
        profDataAdd[counter++] = intToByteU(prof.MenuCmd1.get());
        profDataAdd[counter++] = intToByteU(prof.MenuCmd2.get());
        profDataAdd[counter++] = intToByteU(prof.MenuCmd3.get());
        profDataAdd[counter++] = intToByteU(prof.MenuCmd4.get());
        profDataAdd[counter++] = intToByteU(prof.MenuCmd5.get());
        profDataAdd[counter++] = intToByteU(prof.MenuCmdLong.get());

        for (j = 0; j < 3; j++) {
            Profile.EulerAngle pid = pids[j];
            profDataAdd[counter++] = intToByteU(pid.OutputValue.get());
        }
        profDataAdd[counter++] = getFirstByte(prof.BatThresholdAlarm.get());
        profDataAdd[counter++] = getSecondByte(prof.BatThresholdAlarm.get());
        profDataAdd[counter++] = getFirstByte(prof.BatThresholdMotors.get());
        profDataAdd[counter++] = getSecondByte(prof.BatThresholdMotors.get());
        profDataAdd[counter++] = getFirstByte(prof.BatCompRef.get());
        profDataAdd[counter++] = getSecondByte(prof.BatCompRef.get());

        profDataAdd[counter++] = intToByteU(prof.BeeperModes.get());

        profDataAdd[counter++] = intToByteU(prof.FollowRollMixStart.get());
        profDataAdd[counter++] = intToByteU(prof.FollowRollMixRange.get());

        for (j = 0; j < 3; j++) {
            Profile.EulerAngle pid = pids[j];
            profDataAdd[counter++] = intToByteU(pid.BoosterPower.get());
        }

        for (j = 0; j < 3; j++) {
            Profile.EulerAngle pid = pids[j];
            profDataAdd[counter++] = intToByteU(pid.FollowSpeed.get());
        }
        profDataAdd[counter++] = intToByteU(prof.FrameAngleFromMotors.get());

        // The board version chooses the layout here, while the reader chooses by command code.
        // MyApplication.getVersionInfo() must already be set, or this line throws
        // NullPointerException.
        if (MyApplication.getVersionInfo().getBoardVer() >= ParamsUIFactory.BOARD_VER_3) {
            for (j = 0; j < 3; j++) {
                Profile.EulerAngle pid = pids[j];
                profDataAdd[counter++] = getFirstByte(pid.RcMemoryAngle.get());
                profDataAdd[counter++] = getSecondByte(pid.RcMemoryAngle.get());
            }

            profDataAdd[counter++] = intToByteU(prof.Servo1Out.get());
            profDataAdd[counter++] = intToByteU(prof.Servo2Out.get());
            profDataAdd[counter++] = intToByteU(prof.Servo3Out.get());
            profDataAdd[counter++] = intToByteU(prof.Servo4Out.get());
            profDataAdd[counter++] = intToByteU(prof.ServoRate.get());
            profDataAdd[counter++] = intToByteU(prof.AdaptivePIDEnabled.get());
            profDataAdd[counter++] = intToByteU(prof.AdaptivePIDThreshold.get());
            profDataAdd[counter++] = intToByteU(prof.AdaptivePIDRate.get());
            profDataAdd[counter++] = intToByteU(prof.AdaptivePIDRecoveryFactor.get());

            for (j = 0; j < 3; j++) {
                Profile.EulerAngle pid = pids[j];
                profDataAdd[counter++] = intToByteU(pid.FollowLpf.get());
            }

            profDataAdd[counter++] = getFirstByte(prof.GeneralFlags1.get());
            profDataAdd[counter++] = getSecondByte(prof.GeneralFlags1.get());

            profDataAdd[counter++] = getFirstByte(prof.ProfileFlags1.get());
            profDataAdd[counter++] = getSecondByte(prof.ProfileFlags1.get());

            profDataAdd[counter++] = intToByteU(prof.SpektrumMode.get());

            // getFirstByte gives the same low byte that intToByteU would.
            profDataAdd[counter++] = getFirstByte(prof.OrderOfAxes.get());
            profDataAdd[counter++] = getFirstByte(prof.EulerOrder.get());

            profDataAdd[counter++] = intToByteU(prof.getCurIMU());

        }

        // The trailing Id fills the slot that updateDeviceParams reads without advancing pos.
        // Output is 108 bytes, or 134 with the extended block.
        profDataAdd[counter++] = intToByteU(prof.Id.get());     //ID профиля

        byte[] output = new byte[counter];
        System.arraycopy(profDataAdd, 0, output, 0, counter);
        return output;
    }

    /**
     * Writes the EXT layout that updateDeviceParamsExt reads: profile Id, then the 103 filter,
     * encoder, motor and magnetometer bytes in the same order, 104 bytes in all. It returns null
     * only when there is no current profile.
     */
    @SuppressWarnings("PointlessArithmeticExpression")
    public static byte[] getProfileDataArrayExt(DeviceParams params) {
        byte[] profDataAdd = new byte[256]; //Массив для транспортировки данных
        int i;
        int counter;

        Profile prof = params.getCurrentProfile();
        if (prof == null) return null;
        profDataAdd[0] = intToByteU(prof.Id.get()); //Номер профиля

        Profile.EulerAngle pid_roll = prof.getRoll();
        Profile.EulerAngle pid_pitch = prof.getPitch();
        Profile.EulerAngle pid_yaw = prof.getYaw();

        Profile.EulerAngle[] pids = {pid_roll, pid_pitch, pid_yaw};

        counter = 1;
        for (i = 0; i < 3; i++)
            profDataAdd[counter++] = intToByteU(pids[i].Notch1Freq.get());
        for (i = 0; i < 3; i++)
            profDataAdd[counter++] = intToByteU(pids[i].Notch1Width.get());
        for (i = 0; i < 3; i++)
            profDataAdd[counter++] = intToByteU(pids[i].Notch2Freq.get());
        for (i = 0; i < 3; i++)
            profDataAdd[counter++] = intToByteU(pids[i].Notch2Width.get());
        for (i = 0; i < 3; i++)
            profDataAdd[counter++] = intToByteU(pids[i].Notch3Freq.get());
        for (i = 0; i < 3; i++)
            profDataAdd[counter++] = intToByteU(pids[i].Notch3Width.get());
        for (i = 0; i < 3; i++){
            profDataAdd[counter++] = getFirstByte(pids[i].LpfFreq.get());
            profDataAdd[counter++] = getSecondByte(pids[i].LpfFreq.get());
        }
        for (i = 0; i < 3; i++)
            profDataAdd[counter++] = intToByteU(pids[i].FiltersEn.get());

        for (i = 0; i < 3; i++){
            profDataAdd[counter++] = getFirstByte(prof.getEncoderOffset()[i]);
            profDataAdd[counter++] = getSecondByte(prof.getEncoderOffset()[i]);
        }

        for (i = 0; i < 3; i++){
            profDataAdd[counter++] = getFirstByte(prof.getEncoderFldOffset()[i]);
            profDataAdd[counter++] = getSecondByte(prof.getEncoderFldOffset()[i]);
        }
        for (i = 0; i < 3; i++)
            profDataAdd[counter++] = intToByteU(prof.getEncoderManualSetTime()[i]);
        for (i = 0; i < 3; i++)
            profDataAdd[counter++] = intToByteU(prof.getMotorHeatingFactor()[i]);
        for (i = 0; i < 3; i++)
            profDataAdd[counter++] = intToByteU(prof.getMotorCollingFactor()[i]);

        // The reserved 16-bit value is echoed back as read from the device, low byte first.
        profDataAdd[counter++] = getFirstByte(prof.getReservedParamsExt());
        profDataAdd[counter++] = getSecondByte(prof.getReservedParamsExt());

        profDataAdd[counter++] = intToByteU(prof.FollowInsideDeadband.get());
        for (i = 0; i < 3; i++)
            profDataAdd[counter++] = intToByteU(prof.getMotorMagLink()[i]);

        for (i = 0; i < 3; i++){
            profDataAdd[counter++] = getFirstByte(prof.getMotorGearing()[i]);
            profDataAdd[counter++] = getSecondByte(prof.getMotorGearing()[i]);
        }

        // Encoder limits were stored as signed bytes, and masking restores their original bit
        // pattern.
        for (i = 0; i < 3; i++)
            profDataAdd[counter++] = intToByteU(prof.getEncoderLimitMin()[i]);
        for (i = 0; i < 3; i++)
            profDataAdd[counter++] = intToByteU(prof.getEncoderLimitMax()[i]);

        for (i = 0; i < 3; i++)
            profDataAdd[counter++] = intToByteU(pids[i].Notch1Gain.get());
        for (i = 0; i < 3; i++)
            profDataAdd[counter++] = intToByteU(pids[i].Notch2Gain.get());
        for (i = 0; i < 3; i++)
            profDataAdd[counter++] = intToByteU(pids[i].Notch3Gain.get());
        profDataAdd[counter++] = intToByteU(prof.BeeperVolume.get());

        for (i = 0; i < 3; i++){
            profDataAdd[counter++] = getFirstByte(prof.getEncoderGearRatio()[i]);
            profDataAdd[counter++] = getSecondByte(prof.getEncoderGearRatio()[i]);
        }
        for (i = 0; i < 3; i++)
            profDataAdd[counter++] = intToByteU(prof.getEncoderType()[i]);
        for (i = 0; i < 3; i++)
            profDataAdd[counter++] = intToByteU(prof.getEncoderCfg()[i]);
        for (i = 0; i < 3; i++)
            profDataAdd[counter++] = intToByteU(pids[i].OuterP.get());
        for (i = 0; i < 3; i++)
            profDataAdd[counter++] = intToByteU(pids[i].OuterI.get());
        profDataAdd[counter++] = intToByteU(prof.getMagAxisTop());
        profDataAdd[counter++] = intToByteU(prof.getMagAxisRight());
        profDataAdd[counter++] = intToByteU(prof.getMagTrust());
        profDataAdd[counter++] = intToByteU(prof.getMagDeclination());
        profDataAdd[counter++] = getFirstByte(prof.AccLpfFreq.get());
        profDataAdd[counter++] = getSecondByte(prof.AccLpfFreq.get());
        for (i = 0; i < 3; i++)
            profDataAdd[counter++] = intToByteU(pids[i].DTermLpfFreq.get());

        byte[] output = new byte[counter];
        System.arraycopy(profDataAdd, 0, output, 0, counter);
        return output;
    }

    /**
     * Builds a 21-byte request that sets the streaming interval for CMD_REALTIME_DATA_4 from a
     * frequency. freq 0 sends an interval of 0.
     */
    public static byte[] getDataStreamIntervalData(int freq) {
        byte[] cmd = new byte[21];

        //Получаю величину интервала из частоты
        int delta = 0;
        // The integer division runs before the division by 0.8. freq 50 gives 1000 / 50 = 20, then
        // 25. freq 3 gives 333, then 416. Any freq above 1000 gives 0.
        if (freq != 0) delta = (int) (1000 / freq / 0.8);
        //Кладу величину
        cmd[0] = CMD_REALTIME_DATA_4;   //Интервал потока
        // The interval is sent as 16 bits, low byte first. Bytes 3 to 20 stay zero.
        cmd[1] = getFirstByte(delta);
        cmd[2] = getSecondByte(delta);
        return cmd;
    }

    /**
     * Builds a 15-byte movement command: the three axis modes as single bytes, then speed and
     * angle for roll, pitch and yaw as 16-bit values, low byte first. Values outside 16 bits lose
     * their upper bits.
     */
    public static byte[] getCmdControlDataArray(ControlCmd cmd) {
        byte[] controlCmdData = new byte[15];
        controlCmdData[0] = (byte) (cmd.Roll.Mode & 0xFF);
        controlCmdData[1] = (byte) (cmd.Pitch.Mode & 0xFF);
        controlCmdData[2] = (byte) (cmd.Yaw.Mode & 0xFF);
        controlCmdData[3] = getFirstByte(cmd.Roll.Speed);
        controlCmdData[4] = getSecondByte(cmd.Roll.Speed);
        controlCmdData[5] = getFirstByte(cmd.Roll.Angle);
        controlCmdData[6] = getSecondByte(cmd.Roll.Angle);
        controlCmdData[7] = getFirstByte(cmd.Pitch.Speed);
        controlCmdData[8] = getSecondByte(cmd.Pitch.Speed);
        controlCmdData[9] = getFirstByte(cmd.Pitch.Angle);
        controlCmdData[10] = getSecondByte(cmd.Pitch.Angle);
        controlCmdData[11] = getFirstByte(cmd.Yaw.Speed);
        controlCmdData[12] = getSecondByte(cmd.Yaw.Speed);
        controlCmdData[13] = getFirstByte(cmd.Yaw.Angle);
        controlCmdData[14] = getSecondByte(cmd.Yaw.Angle);
        return controlCmdData;
    }


    /**
     * Builds a 41-byte control configuration: timeout as 16 bits, five priority bytes, then for
     * roll, pitch and yaw three filter bytes plus four zero bytes each, then the expo rate and
     * twelve zero bytes.
     */
    public static byte[] getCMDControlConfigDataArray(ControlConfigCmd cmd) {
        byte[] result = new byte[16 * 2 + 9];
        int i = 0;

        // control config
        result[i++] = getFirstByte(cmd.getTimeoutms());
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
        // The three 7-byte axis groups start at 7 and end at 28, so the expo rate goes in byte 28
        // and bytes 29 to 40 stay zero.
        result[i++] = intToByteU(cmd.getRcExpoRate());
        for (int j = 0; j < 12; j++) {
            result[i++] = 0;
        }
        return result;
    }

    public static float get4f(byte byte1, byte byte2, byte byte3, byte byte4) {
        // The byte order is reversed before get4s, so byte1 ends up least significant and the four
        // bytes are read as a little-endian IEEE-754 float.
        return Float.intBitsToFloat(get4s(byte4, byte3, byte2, byte1));
    }

    private static boolean isComplete(int dataSize, int checksumPos) {
        return checksumPos >= dataSize;
    }

    /**
     * Runs one received packet through checksum validation and the parser for its code, then
     * notifies the handler. Packets that fail the checksum, and unknown codes, are dropped without
     * any message. data must hold the 3 header bytes, dataSize payload bytes and the checksum byte
     * after them.
     */
    public static void parseCmd(int cmd, byte[] data, int dataSize, Handler handler, String activityTag) {

        // A checksum mismatch returns before any state changes, and nothing is counted in
        // TransportStatistics.
        if (!isValid(data, dataSize)) {
            return;
        }
        try {
            switch (cmd) {
                case CMD_VERSION:
                    VersionInfo info = parseVersionInfo(data, dataSize);
                    logPackage("CMD_VERSION", info);
                    handler.obtainMessage(MESSAGE_VERSION, info).sendToTarget();
                    break;
                case CMD_BOARD_INFO_3:
                    info = parseVersionInfo_v3(data, dataSize);
                    logPackage("CMD_BOARD_INFO_3", info);
                    handler.obtainMessage(MESSAGE_BOARD_INFO_3, info).sendToTarget();
                    break;
                case CMD_CONFIRM: {
                    // data[3] is the confirmed command id, posted as arg1.
                    byte messageId = data[3];
                    logPackage("MESSAGE_CONFIRM", (int) messageId);
                    int answer = 0;
                    // The answer byte is sign-extended, so 0xFF arrives in arg2 as -1. A payload
                    // of one byte leaves it at 0.
                    if (dataSize > 1) {
                        answer = data[4];
                    }
                    handler.obtainMessage(MESSAGE_CONFIRM, messageId, answer).sendToTarget();
                    break;
                }
                case CMD_REALTIME_DATA_3:
                    // An empty payload is counted as an empty packet and is not parsed.
                    if (dataSize > 0) {
                        RealTimeData rtData = parseRealTimeData(data, dataSize);
                        // The result may be null (profile index out of range). It is stored and
                        // the message is posted either way.
                        MyApplication.setCurRealtimeData(rtData);
                        handler.obtainMessage(MESSAGE_RT_DATA).sendToTarget();
                    } else {
                        TransportStatistics.getPackageStatistic(cmd).totalParseEmptyPackCount.incrementAndGet();
                    }
                    break;
                case CMD_REQUEST_RT_DATA:
                // CMD_REQUEST_RT_DATA shares this branch. Only CMD_REALTIME_DATA_4 itself gets the
                // 124-byte layout.
                case CMD_REALTIME_DATA_4:
                    if(dataSize > 0) {
                        RealTimeData rtData = parseRealTimeData(data, dataSize);
                        MyApplication.setCurRealtimeData(rtData);
                        handler.obtainMessage(MESSAGE_RT_DATA).sendToTarget();
                    }
                    else{
                        TransportStatistics.getPackageStatistic(cmd).totalParseEmptyPackCount.incrementAndGet();
                    }
                    break;
                case CMD_READ_PARAMS_3:
                    // data[0] is CMD_READ_PARAMS_3 here, so updateDeviceParams expects the
                    // 134-byte extended layout.
                    updateDeviceParams(data, dataSize);
                    logPackage("CMD_READ_PARAMS_3", MyApplication.getDeviceParams().getCurrentProfile());
                    handler.obtainMessage(MESSAGE_READ_PARAMS_3).sendToTarget();
                    break;
                case CMD_AUTO_PID:
                    updateAutoPID(data, dataSize);
                    logPackage("CMD_AUTO_PID", MyApplication.getDeviceParams().getCurrentProfile());
                    handler.obtainMessage(MESSAGE_AUTO_PID).sendToTarget();
                    break;
                case CMD_READ_PROFILE:
                    // This code is not CMD_READ_PARAMS_3, so the 108-byte base layout is expected.
                    updateDeviceParams(data, dataSize);
                    logPackage("CMD_READ_PROFILE", MyApplication.getDeviceParams().getCurrentProfile());
                    handler.obtainMessage(MESSAGE_READ_PROFILE).sendToTarget();
                    break;
                case CMD_READ_PROFILE_NAMES:
                    // dataSize is not passed on; updateProfileNames relies on the buffer holding
                    // every 48-byte slot.
                    updateProfileNames(data);
                    logPackage("MESSAGE_READ_PROFILE_NAMES", data);
                    handler.obtainMessage(MESSAGE_READ_PROFILE_NAMES, null).sendToTarget();
                    break;
                case CMD_RESET_DEVICE:
                    handler.obtainMessage(MESSAGE_RESET_DEVICE).sendToTarget();
                    break;
                case CMD_READ_PARAMS_EXT:
                    updateDeviceParamsExt(data, dataSize);
                    logPackage("CMD_READ_PARAMS_EXT", MyApplication.getDeviceParams().getCurrentProfile());
                    handler.obtainMessage(MESSAGE_READ_EXT).sendToTarget();
                    break;
                case CMD_READ_ADJ_VARS_CFG:
                    updateAdjustVarsCfg(data, dataSize);
                    logPackage("CMD_READ_ADJ_VARS_CFG", MyApplication.getDeviceParams().getCurrentProfile());
                    handler.obtainMessage(MESSAGE_READ_ADJ, 0, 0).sendToTarget();
                    break;
                // Code 46 has no named constant. It posts the same MESSAGE_READ_ADJ as
                // CMD_READ_ADJ_VARS_CFG, so the handler cannot tell the two apart by message code.
                case 46:
                    updateAdjustVarsState(data, dataSize);
                    logPackage("CMD_ADJ_VARS_STATE", MyApplication.getDeviceParams().getCurrentProfile());
                    handler.obtainMessage(MESSAGE_READ_ADJ, 0, 0).sendToTarget();
                    break;
                case CMD_READ_PARAMS_EXT2:
                    updateDeviceParamsExt2(data, dataSize);
                    logPackage("CMD_READ_PARAMS_EXT2", MyApplication.getDeviceParams().getCurrentProfile());
                    handler.obtainMessage(MESSAGE_READ_EXT2).sendToTarget();
                    break;
                default:
                    return;
            }
        } catch (ParseException e) {
            // A format error posts MESSAGE_PARSE_ERROR and counts the packet. Fields written
            // before the error stay in the shared profile.
            LogUtils.LOGE(activityTag, e.getMessage(), e);
            logPackage("ERROR", data);
            handler.obtainMessage(MESSAGE_PARSE_ERROR, 0, 0).sendToTarget();
            TransportStatistics.getPackageStatistic(cmd).totalParseErrorPackCount.incrementAndGet();
        } catch (Exception e) {
            // Any other exception is only logged and no handler message is posted. Examples are
            // reads before a guarded block, a missing profile, or a short profile-name buffer.
            LogUtils.LOGE(activityTag, e.getMessage(), e);
        }
    }

    private static <T> void logPackage(String commandName, T responsePackage) {
    }

    /**
     * The checksum is the low byte of the sum of the dataSize payload bytes starting at offset 3.
     * It is compared with the byte right after the payload.
     */
    private static boolean isValid(byte[] dataBuf, int dataSize) {
        int checksum = 0;
        int i;
        for (i = 3; i < dataSize + 3; i++) {
            checksum = checksum + dataBuf[i];
        }
        // For negative sums % keeps the sign, but & 0xff still gives the low byte. Payload bytes
        // 0xFF, 0xFF sum to -2, and -2 % 256 & 0xff = 254, the same as (255 + 255) mod 256.
        checksum = checksum % 256 & 0xff;
        // After the loop, i is dataSize + 3, so the buffer must hold that checksum byte.
        return checksum == (dataBuf[i] & 0xff);
    }

    /**
     * Builds 32 little-endian 16-bit channel values, 64 bytes, indexed by channel number 0 to 31.
     * Channels missing from the list are sent as -10000. Entries with numbers outside 0..31 are
     * never looked up.
     */
    public static byte[] getVirtualChannelsCfg(ArrayList<VirtualChannel> virtualChCfg) {


        byte[] result = new byte[32 * 2];
        int i = 0;

        for (int ch = 0; ch < 32; ch++) {
            // -10000 is 0xD8F0, so an unset channel appears as bytes F0 D8.
            short value = -10000;
            VirtualChannel channel = getChannelByNumber(virtualChCfg, ch);
            if (channel != null) {
                // The short cast keeps only the low 16 bits, so values outside -32768..32767 wrap.
                value = (short) channel.Value;
            }
            put2s(result, i, value);
            i += 2;
        }
        return result;
    }

    /**
     * Writes low byte first: 0x1234 at i becomes 0x34 at i and 0x12 at i + 1.
     */
    private static void put2s(byte[] result, int i, short value) {
        result[i + 1] = (byte) ((value >> 8) & 0xff);
        result[i] = (byte) (value & 0xff);
    }

    /**
     * Linear search that returns the first entry with the given number, so a duplicate later in
     * the list is ignored.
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
     * The implicit widening sign-extends, so 0xFF gives -1. get1u gives 255 for the same byte.
     */
    public static int get1s(byte b) {
        return b;
    }

    public static int get1u(byte b) {
        return b&0xff;
    }

    /**
     * Little-endian, with the sign taken from b2; same result as getIntSigned(b1, b2). 0x18, 0xFC
     * gives -1000.
     */
    public static int get2s(byte b1, byte b2) {
        return (b2 << 8) + (b1 & 0xff);
    }

    /**
     * Same result as getIntUnsigned: 0xFF, 0xFF gives 65535.
     */
    public static int get2u(byte b1, byte b2) {
        return  (b1&0xff) + ((b2&0xff) << 8);
    }

    /**
     * Big-endian, with b1 most significant and signed: 0x00, 0x00, 0x01, 0x00 gives 256. get4f
     * passes its bytes reversed to read little-endian data.
     */
    public static int get4s(byte b1, byte b2, byte b3, byte b4) {
        return (b1 << 24) + ((b2 & 0xff) << 16) + ((b3 & 0xff) << 8) + (b4 & 0xff);
    }

    /**
     * Builds a 19-byte auto-PID start payload with profile, flags and gain in bytes 0 to 2 and
     * zeros after. Only the low 8 bits of each argument are sent, so flags such as
     * AUTO_PID_DEFAULT_CFG (31) fit.
     */
    public static byte[] getAutoPidStartCommand(int profileId, int flags, int gain) {
        byte[] result = new byte[19];
        result[0] = (byte) (profileId & 0xff);
        result[1] = (byte) flags;
        result[2] = (byte) gain;
        return result;
    }

    /**
     * Builds a 12-byte calibration payload: IMU_TYPE_FRAME in byte 0, 1 in byte 1, zeros after.
     */
    public static byte[] getCalibrateAccelerometerData() {
        byte[] result = new byte[12];
        result[0] = IMU_TYPE_FRAME;
        result[1] = 1;
        return result;
    }

    private static byte getFirstByte(int value) {
        // Low byte of a 16-bit field: 300 (0x012C) gives 0x2C, and -2 gives 0xFE.
        return (byte) (value & 0xff);
    }

    public static int getIntSigned(byte b1, byte b2) {
        // Low byte first, high byte sign-extended, so the result covers -32768..32767.
        return (b1 & 0xff) + (b2 << 8);
    }

    public static int getIntSigned(byte b1, byte b2, byte b3, byte b4) {
        // Little-endian 32-bit, with only the top byte sign-extended; the opposite byte order to
        // get4s.
        return (b1 & 0xff) + ((b2 & 0xff) << 8) + ((b3 & 0xff) << 16) + (b4 << 24);
    }

    public static int getIntUnsigned(byte b1, byte b2) {
        return (b1 & 0xff) + ((b2 & 0xff) << 8);
    }

    private static byte getSecondByte(int value) {
        // High byte of a 16-bit field: 300 gives 0x01, and -2 gives 0xFF. Bits above 16 are
        // dropped.
        return (byte) (value >> 8 & 0xff);
    }

    private static byte intToByteU(int value) {
        // Keeps the low 8 bits, so 256 becomes 0 and -1 becomes 0xFF. Callers must keep unsigned
        // fields within 0..255.
        return (byte) (value & 0xff);
    }

    // Linearly maps value from [inMin, inMax] to [outMin, outMax], clamped to the output range
    private static int map(int value, int inMin, int inMax, int outMin, int outMax) {
        // The fraction is computed in float and the cast truncates toward zero. With -16384..16384
        // mapped to -500..500, an input of 1 gives 500.03 - 500 = 0.03, which becomes 0. inMax
        // must differ from inMin.
        int result = (int) ((outMax - outMin) * ((float) (value - inMin) / (inMax - inMin)) + outMin);
        if (result < outMin) {
            return outMin;
        }
        if (result > outMax) {
            return outMax;
        }
        return result;
    }



    public static int unsignedToBytes(byte b) {
        // Same as get1u: widens a byte to 0..255.
        return b & 0xFF;
    }
}
