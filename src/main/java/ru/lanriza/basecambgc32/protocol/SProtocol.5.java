package ru.lanriza.basecambgc32.protocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.lanriza.basecambgc32.app.MyApplication;

public class SProtocol {

	/**
	 * Reads the auto-PID reply starting after a 3-byte header: 9 gain bytes grouped by term (P for
	 * roll, pitch and yaw, then I, then D), followed by 48 bytes that are skipped, so the payload
	 * must be exactly 57 bytes.
	 */
	private static void updateAutoPID(byte[] pID, int initSize) throws ParseException {
		DeviceParams deviceParams = MyApplication.getDeviceParams();

		// The offset starts at 3 because the first three bytes of the buffer are header bytes.
		int index=3;
		List<Profile.EulerAngle> eulerAngles;
		try {
			Profile profile = deviceParams.getCurrentProfile();
			eulerAngles=new ArrayList<>(Arrays.asList(profile.getRoll(),profile.getPitch(),profile.getYaw()));
		} catch (IndexOutOfBoundsException e) {
			throw new ParseException("Wrong updateAutoPID format: left " + (initSize - index) + " bytes");
		}

		try {
			for (int ii = 0; ii < 3; ++ii) {
				eulerAngles.get(ii).P.set(pID[index++] & 0xFF);
			}
			for (int ii = 0; ii < 3; ++ii) {
				Profile.EulerAngle eulerAngle = eulerAngles.get(ii);
				eulerAngle.I.set(pID[index++] & 0xFF);
			}
			for (int ii = 0; ii < 3; ++ii) {
				Profile.EulerAngle eulerAngle = eulerAngles.get(ii);
				eulerAngle.D.set(pID[index++] & 0xFF);
			}
		} catch (IndexOutOfBoundsException e) {
			throw new ParseException("Wrong updateAutoPID format: left " + (initSize - index) + " bytes");
		}

		// The 48 trailing bytes are stepped over without being read. An overrun there is caught
		// only by the length check below, not by an exception.
		index+=48;
		// The index has to land exactly on header plus payload, which is 3 + 57 = 60. Any other
		// length is rejected, whether the payload is longer or shorter.
		if (initSize+3!=index)
			throw new ParseException("Wrong updateAutoPID format: left " + (initSize - index) + " bytes");
	}



	/**
	 * Adds bytes from index 4 up to size - 1 as signed Java bytes and compares the total modulo
	 * 256 with the given sum.
	 */
	private static boolean isValid(byte[] res, int size, int querySum) {
		int summ = 0;
		for (int ii=4; ii<size; ++ii)
			summ+=res[ii];
		return summ%256==querySum;
	}

	/**
	 * Fields are read in a fixed wire order, so each read advances the index. Reordering any
	 * setter shifts every field after it.
	 */
	public static RealTimeData parseRealTimeData(byte[] res, int initSize) throws ParseException {
        RealTimeData realTimeData = new RealTimeData();

		byte cmdId = res[0];
		int index = 3;
		try {
			//parse angles
			List<RealTimeData.EulerAngleRT> eulerAngles=new ArrayList<>(Arrays.asList(realTimeData.getRoll(),realTimeData.getPitch(),realTimeData.getYaw()));
			for(RealTimeData.EulerAngleRT eulerAngle:eulerAngles){
				// Within each argument list the two index++ reads run left to right, so the first
				// argument is the byte at the lower offset.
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
				eulerAngle.setRc(getIntSigned(res[index++], res[index++]));
			}
			realTimeData.setRcCmd(getIntSigned(res[index++], res[index++]));
			realTimeData.getRoll().setExtFc(getIntSigned(res[index++], res[index++]));
			realTimeData.getPitch().setExtFc(getIntSigned(res[index++], res[index++]));
			for(RealTimeData.EulerAngleRT eulerAngle:eulerAngles){
				// 0.021972656 is 180/8192 degrees per unit. For example, 4096 gives 90 degrees and
				// -8192 gives -180 degrees.
				eulerAngle.setAngle(getIntSigned(res[index++], res[index++]) * 0.021972656F);
			}
			for(RealTimeData.EulerAngleRT eulerAngle:eulerAngles){
				eulerAngle.setFrameAngle(getIntSigned(res[index++], res[index++]) * 0.021972656F);
			}
			for(RealTimeData.EulerAngleRT eulerAngle:eulerAngles){
				eulerAngle.setRcAngle(getIntSigned(res[index++], res[index++]) * 0.021972656F);
			}

			//parse param
			realTimeData.setCycleTime(getIntSigned(res[index++], res[index++]));
			realTimeData.setI2cErrorCount(getIntUnsigned(res[index++], res[index++]));
			realTimeData.setErrorCode(res[index++] & 0xFF);
			realTimeData.setBatLevel(getIntSigned(res[index++], res[index++]));
			realTimeData.setOtherFlags(res[index++] & 0xFF);

			//parse status
			realTimeData.setCurImu(res[index++] & 0xFF);
			// A profile number of 5 or more makes the whole frame count as unusable, and null is
			// returned instead of an exception. The value is masked to 0..255, so it is never
			// below 0.
			realTimeData.setCurProfile(res[index++] & 0xFF);
			if (realTimeData.getCurProfile()<0 || realTimeData.getCurProfile()>=5)
				return null;

			for(RealTimeData.EulerAngleRT eulerAngle:eulerAngles){
				eulerAngle.setPower(res[index++] & 0xFF);
			}

			// extended data for command 0x19
			if (cmdId == (byte) 0x19) {
                for (RealTimeData.EulerAngleRT eulerAngle :eulerAngles) {
                    eulerAngle.setMotorAngle(getIntSigned(res[index++], res[index++]) * 0.021972656F);
                }
                index+=1+6+2+6+1+1+1+1+6+30;
            }
			
		} catch (IndexOutOfBoundsException e) {
			// The message reports how many bytes were left when the read failed. This number is
			// negative when the buffer ran short.
			throw new ParseException("Wrong parseRealTimeData format: left " + (initSize-index) + " bytes");
		}

		// Any leftover or missing bytes fail the parse, so a reply is accepted only when its
		// length matches exactly.
		if (initSize+3!=index)
			throw new ParseException("Wrong parseRealTimeData format: left " + (initSize-index) + " bytes");
        return realTimeData;
	}

    /**
     * Bytes 1-2 and 3-4 hold the same source channel and parameter pair, both taken from the
     * selected analog slot.
     */
    public static byte[] getDataAdjVarsState() {
        Profile mCurrentProfile = MyApplication.getDeviceParams().getCurrentProfile();
        byte[] data = new byte[5];
        data[0] = intToByteU(mCurrentProfile.SelectedTriggerSlot.get());
        Profile.AnalogType param = mCurrentProfile.AnalogTypes[mCurrentProfile.SelectedAnalogSlot.get()];
        data[1] = intToByteU(param.SrcCh.get());
        data[2] = intToByteU(param.ParamID.get());
        data[3] = intToByteU(param.SrcCh.get());
        data[4] = intToByteU(param.ParamID.get());
        return data;
    }
	
    /**
     * Builds a 151-byte profile block: 1 id, 16 MAVLink, 6 MotorMagLinkFine, 3 AccLimit, 3
     * PIDGain, 3 single bytes, 12 frame camera limits, 2 flags, 2 single bytes, 6 orientation
     * correction, and 97 reserved.
     */
    public static byte[] getProfileDataArrayExt2(DeviceParams params) {
        byte[] data = new byte[256];
        int offset = 0;
        Profile profile = params.getCurrentProfile();
        data[offset++] = intToByteU(profile.Id.get());
        List<Profile.EulerAngle> eulerAngles = new ArrayList<>(Arrays.asList(profile.getRoll(), profile.getPitch(), profile.getYaw()));
        if (profile == null)
            return null;
        Profile.MavlinkCh [] mavlinks = {profile.MavlinkCh1, profile.MavlinkCh2};
        for (Profile.MavlinkCh mavlinkCh:mavlinks) {
            data[offset++] = intToByteU(mavlinkCh.MavSrc.get());
            data[offset++] = intToByteU(mavlinkCh.MavSysId.get());
            data[offset++] = intToByteU(mavlinkCh.MavCompId.get());
            data[offset++] = intToByteU(mavlinkCh.MavCfgFlags.get());
            data[offset++] = intToByteU(mavlinkCh.MavReserved.get());
            // Each MAVLink channel occupies 8 bytes: 5 fields padded with 3 zero bytes.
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
        // The same reserved value is repeated across all 97 bytes.
        for (int ii=0; ii<97; ++ii)
            data[offset++] = intToByteU(profile.getReservedExt2());
        // The 256-byte work buffer is cut down to the bytes actually written.
        byte[] arrayTrimmed = new byte[offset];
		System.arraycopy(data,0,arrayTrimmed,0,offset);
        return arrayTrimmed;
    }
}
