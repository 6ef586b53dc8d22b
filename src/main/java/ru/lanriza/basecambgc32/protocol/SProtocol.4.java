package ru.lanriza.basecambgc32.protocol;

import ru.lanriza.basecambgc32.app.MyApplication;

public class SProtocol {

    /**
     * Fields are written into the current profile as they are parsed, so a short or mismatched
     * buffer still leaves earlier fields updated before the ParseException is thrown.
     */
    public static void updateDeviceParams(byte[] bs, int len) throws ParseException {
        DeviceParams deviceParams = MyApplication.getDeviceParams();
        // header byte 0 selects the layout; 21 carries the extended block
        byte version = bs[0];
        // Parsing starts after the four header bytes.
        int pos = 4;
        try {
            // bytes 1..3 are not parsed, but the header must be complete
            byte headerEnd = bs[3];

            Profile pp = deviceParams.getCurrentProfile();
            Profile.EulerAngle roll = pp.getRoll();
            Profile.EulerAngle pitch = pp.getPitch();
            // Every per-axis loop below walks this array, so the byte order on the wire is always
            // roll, pitch, yaw.
            Profile.EulerAngle[] angles = new Profile.EulerAngle[] {roll, pitch, pp.getYaw()};
            //angle settings
            for (int i=0; i<3; i++) {
                Profile.EulerAngle a = angles[i];
                // Masking with 0xff turns the signed byte into 0..255, so 0xC8 becomes 200, not
                // -56.
                a.P.set(bs[pos++] & 0xff);
                a.I.set(bs[pos++] & 0xff);
                a.D.set(bs[pos++] & 0xff);
                a.Power.set(bs[pos++] & 0xff);
                a.Invert.set(bs[pos++] & 0xff);
                a.Poles.set(bs[pos++] & 0xff);
            }
            pp.setLimitAngleAcc(bs[pos++] & 0xff);
            // No mask here, so the gain keeps its sign in -128..127; 0xFF becomes -1.
            roll.ExtFcGain.set((int) bs[pos++]);
            pitch.ExtFcGain.set((int) bs[pos++]);
            for (int i=0; i<3; i++) {
                Profile.EulerAngle a = angles[i];
                // Java evaluates arguments left to right, so the first pos++ reads the lower index
                // and the second reads the next byte.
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
                a.RcTrim.set(bs[pos++] & 0xff);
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
                a.FollowOffset.set(bs[pos++] & 0xff);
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
            pp.FrameAngleFromMotors.set(bs[pos++] & 0xff);

            // Any other version skips this block, so the byte after FrameAngleFromMotors is taken
            // as Id.
            if (version == 21) {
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

                pp.GeneralFlags1.set(getIntSigned(bs[pos++], bs[pos++]));

                pp.ProfileFlags1.set(getIntSigned(bs[pos++], bs[pos++]));

                pp.SpektrumMode.set(bs[pos++] & 0xff);
                pp.OrderOfAxes.set(bs[pos++] & 0xff);
                pp.EulerOrder.set(bs[pos++] & 0xff);
                pp.setCurIMU(bs[pos++] & 0xff);
            }

            // pos is not advanced here, so the check below compares against the index of the Id
            // byte itself.
            pp.Id.set(bs[pos] & 0xff);
            // This is the only successful exit; it needs the Id byte's index to equal len + 2
            // exactly.
            if (len + 2 == pos) {
                return;
            }
        } catch (IndexOutOfBoundsException e) {
            throw new ParseException("Wrong updateDeviceParams format: left " + (len - pos) + " bytes");
        }
        // Reached when every field fit in bs but the Id byte's index did not match len + 2; all
        // fields have already been applied.
        throw new ParseException("Wrong updateDeviceParams format: left " + (len - pos) + " bytes");
    }
}
