package ru.lanriza.basecambgc32.protocol;

import ru.lanriza.basecambgc32.app.MyApplication;

@SuppressWarnings("WeakerAccess")
public class SProtocol {

    /**
     * Packs the trigger and analog slots of the current profile. Each trigger takes 6 bytes, each
     * analog slot 4, plus 8 reserved bytes. The total must fit in 128 bytes, or an
     * ArrayIndexOutOfBoundsException is thrown. Returns null when there is no current profile.
     */
    public static byte[] getProfileDataArrayAdjVarsCfg(DeviceParams params) {
        byte[] profDataAdd = new byte[128]; //Массив для транспортировки данных
        int counter;

        Profile prof = params.getCurrentProfile();
        if (prof == null) return null;

        counter = 0;
        // Byte order is the wire layout: all triggers first, then all analog slots, each in field
        // order.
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

        // The length includes the 8 reserved bytes that were skipped above. They stay zero because
        // a new byte array is zero-filled. With 10 triggers and 15 analog slots the result is 60 +
        // 60 + 8 = 128 bytes, the whole buffer.
        byte[] output = new byte[counter];
        System.arraycopy(profDataAdd, 0, output, 0, counter);
        return output;
    }

    @SuppressWarnings("PointlessArithmeticExpression")
    public static byte[] getProfileDataArray(DeviceParams params) {
        byte[] profDataAdd = new byte[256]; //Массив для транспортировки данных
        int i, j;
        int counter;

        // Reads the Profile field directly, not getCurrentProfile() as the other two builders do.
        Profile prof = params.Profile;
        if (prof == null) return null;
        // The profile id is written as the first byte and again as the last one.
        profDataAdd[0] = intToByteU(prof.Id.get()); //Номер профиля

        Profile.EulerAngle pid_roll = prof.getRoll();
        Profile.EulerAngle pid_pitch = prof.getPitch();
        Profile.EulerAngle pid_yaw = prof.getYaw();

        // Per-axis fields are always written in roll, pitch, yaw order.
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
        // Only roll and pitch get ExtFcGain bytes here; yaw has none.
        profDataAdd[counter++] = intToByteU(prof.getLimitAngleAcc());

        profDataAdd[counter++] = intToByteU(pid_roll.ExtFcGain.get());
        profDataAdd[counter++] = intToByteU(pid_pitch.ExtFcGain.get());

        // Each axis takes 8 bytes here: two 2-byte angles, then four single bytes.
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
            // The & 0xFF keeps only the low 8 bits, so a negative trim goes out as its
            // two's-complement byte.
            profDataAdd[counter++] = (byte) (pid.RcTrim.get().intValue() & 0xFF);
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
            // Same low-8-bit masking as the trim bytes, so negative offsets keep their bit
            // pattern.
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

        // Boards reporting version 30 or higher get an extra block before the closing id byte.
        // Older boards receive the shorter layout, so the output length depends on the board
        // version.
        if (MyApplication.getVersionInfo().getBoardVer() >= 30) {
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

            profDataAdd[counter++] = getFirstByte(prof.OrderOfAxes.get());
            profDataAdd[counter++] = getSecondByte(prof.EulerOrder.get());

            profDataAdd[counter++] = intToByteU(prof.getCurIMU());

        }

        // Closing copy of the profile id; its position moves with the board-version block above.
        profDataAdd[counter++] = intToByteU(prof.Id.get());     //ID профиля

        // Only the written bytes are returned; the unused tail of the 256-byte buffer is dropped.
        byte[] output = new byte[counter];
        System.arraycopy(profDataAdd, 0, output, 0, counter);
        return output;
    }

    @SuppressWarnings("PointlessArithmeticExpression")
    public static byte[] getProfileDataArrayExt(DeviceParams params) {
        byte[] profDataAdd = new byte[256]; //Массив для транспортировки данных
        int i;
        int counter;

        Profile prof = params.getCurrentProfile();
        profDataAdd[0] = intToByteU(prof.Id.get()); //Номер профиля

        Profile.EulerAngle pid_roll = prof.getRoll();
        Profile.EulerAngle pid_pitch = prof.getPitch();
        Profile.EulerAngle pid_yaw = prof.getYaw();

        Profile.EulerAngle[] pids = {pid_roll, pid_pitch, pid_yaw};

        counter = 1;
        // Each notch parameter is grouped across all three axes, not interleaved per axis.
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
            // The getter is called once per byte; both calls must return the same array contents
            // for the pair to match.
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

        // Two bytes taken from getReservedParamsExt keep the later fields at their offsets.
        profDataAdd[counter++] = getFirstByte(prof.getReservedParamsExt());
        profDataAdd[counter++] = getSecondByte(prof.getReservedParamsExt());

        profDataAdd[counter++] = intToByteU(prof.FollowInsideDeadband.get());
        for (i = 0; i < 3; i++)
            profDataAdd[counter++] = intToByteU(prof.getMotorMagLink()[i]);

        for (i = 0; i < 3; i++){
            profDataAdd[counter++] = getFirstByte(prof.getMotorGearing()[i]);
            profDataAdd[counter++] = getSecondByte(prof.getMotorGearing()[i]);
        }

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

        // The length is fixed by the code above, since every group is written unconditionally.
        byte[] output = new byte[counter];
        System.arraycopy(profDataAdd, 0, output, 0, counter);
        return output;
    }

    /**
     * Builds a 21-byte command. Only the first three bytes are set; the other 18 stay zero.
     */
    public static byte[] getDataStreamIntervalData(int freq) {
        byte[] cmd = new byte[21];

        //Получаю величину интервала из частоты
        int delta = 0;
        // 1000 / freq is integer division before dividing by 0.8. For example, freq 50 gives 20 /
        // 0.8 = 25, and freq 3 gives 333 / 0.8 = 416. Any freq above 1000 yields 0, the same as
        // freq 0.
        if (freq != 0) delta = (int) (1000 / freq / 0.8);
        //Кладу величину
        cmd[0] = (byte) 0x19;   //Интервал потока
        // The interval is split into two bytes right after the 0x19 marker.
        cmd[1] = getFirstByte(delta);
        cmd[2] = getSecondByte(delta);
        return cmd;
    }

    /**
     * Layout is three mode bytes (roll, pitch, yaw), then a speed and angle pair per axis, two
     * bytes each: 3 + 3 × 4 = 15 bytes.
     */
    public static byte[] getCmdControlDataArray(ControlCmd cmd) {
        byte[] controlCmdData = new byte[15];
        // The mask keeps only the low 8 bits of each mode value.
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
}
