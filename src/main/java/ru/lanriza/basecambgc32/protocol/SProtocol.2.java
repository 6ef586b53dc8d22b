package ru.lanriza.basecambgc32.protocol;

import ru.lanriza.basecambgc32.app.MyApplication;

public class SProtocol {

    /**
     * Parses the extended parameter packet into the current profile. The payload starts at offset
     * 3. Any read past the array end becomes a ParseException that reports length minus the
     * reached index.
     */
    public static void updateDeviceParamsExt2(byte[] data, int length) throws ParseException {
        DeviceParams deviceParams = MyApplication.getDeviceParams();
        // Read outside the guarded block: an empty packet fails here
        byte command = data[0];
        int index = 3;
        try {
            byte reserved = data[index++];
            Profile currentProfile = deviceParams.getCurrentProfile();
            Profile.EulerAngle[] angles = new Profile.EulerAngle[]{currentProfile.getRoll(), currentProfile.getPitch(),
                    currentProfile.getYaw()};
            Profile.MavlinkCh[] chs = new Profile.MavlinkCh[]{currentProfile.MavlinkCh1, currentProfile.MavlinkCh2};

            // Each of the two channels takes 8 bytes: 5 that are read, then 3 that are skipped.
            // That gives 16 bytes in total after the reserved byte.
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

            for (int axis = 0; axis < 3; axis++) {
                Profile.EulerAngle angle = angles[axis];
                // The two bytes go in argument order, first the byte at index, then the byte at
                // index+1.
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
            // The three angle groups are read as 3 signed 2-byte values each, 6 bytes per group.
            currentProfile.setFrameCamAngleMin(getIntSigned(data[index++], data[index++]),
                    getIntSigned(data[index++], data[index++]),
                    getIntSigned(data[index++], data[index++]));
            currentProfile.setFrameCamAngleMax(getIntSigned(data[index++], data[index++]),
                    getIntSigned(data[index++], data[index++]),
                    getIntSigned(data[index++], data[index++]));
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

    public static void updateAdjustVarsState(byte[] data, int length) throws ParseException {
        DeviceParams deviceParams = MyApplication.getDeviceParams();
        int index = 3;
        try {
            Profile currentProfile = deviceParams.getCurrentProfile();
            // Maps the signed 2-byte value from -16384..16384 onto -500..500. For example, 8192
            // maps to 250.
            currentProfile.SelectedTriggerRcData.set(map(get2s(data[index++], data[index++]), -16384, 16384, -500, 500));
            currentProfile.SelectedTriggerAction.set(get1u(data[index++]));
            currentProfile.SelectedAnalogRcData.set(map(get2s(data[index++], data[index++]), -16384, 16384, -500, 500));
            // values present in the packet but not used
            get4s(data[index++], data[index++], data[index++], data[index++]);
            get2s(data[index++], data[index++]);
            currentProfile.SelectedAnalogValue.set(get4f(data[index++], data[index++], data[index++], data[index++]));
            return;
        } catch (IndexOutOfBoundsException e) {
            throw new ParseException("Wrong updateAdjustVarsState format: left " + (length - index) + " bytes");
        }
    }

    /**
     * Unlike the other parsers, this one also needs the exact size. It returns only when length +
     * 3 equals the final index. Any other size, whether short or with extra bytes, throws the same
     * ParseException.
     */
    public static void updateAdjustVarsCfg(byte[] data, int length) throws ParseException {
        DeviceParams deviceParams = MyApplication.getDeviceParams();
        // Read outside the guarded block: an empty packet fails here
        byte command = data[0];
        int index = 3;
        try {
            Profile currentProfile = deviceParams.getCurrentProfile();

            // Each trigger entry takes 6 bytes and each analog entry takes 4. The expected packet
            // size therefore depends on how many entries the profile lists.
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
            if (length + 3 == index) {
                return;
            }
        } catch (IndexOutOfBoundsException e) {
            // reported below
        }
        // Both a short array and a size mismatch end here. Fields read before the failure stay
        // written to the profile.
        throw new ParseException("Wrong updateDeviceParams format: left " + (length - index) + " bytes");
    }
}
