/*
 * Builds one profile as a named tree of settings values. The constructor creates every child under
 * this container with an initial value of zero: single `DeviceDataSource` fields, two `MavlinkCh`
 * groups, three per-axis `EulerAngle` groups, ten `TriggerType` slots, fifteen `AnalogType` slots
 * and a few `MemoryDataSource` selection values. Each `DeviceDataSource` carries a
 * `DeviceSettingSection` tag (`CURRENT_PROFILE`, `DEFAULT`, `EXT`, `EXT2` or `ADJ_CFG`). The
 * remaining values are plain ints and three-element int arrays kept only in this object. They are
 * read and written through getters and setters that neither check nor convert what they receive.
 */
package ru.lanriza.basecambgc32.protocol;

import ru.lanriza.basecambgc32.protocol.common.DataSourceContainer;
import ru.lanriza.basecambgc32.protocol.common.DeviceDataSource;
import ru.lanriza.basecambgc32.protocol.common.DeviceSettingSection;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceContainer;
import ru.lanriza.basecambgc32.protocol.common.MemoryDataSource;

/**
 * Extends `DataSourceContainer`, and passes itself as the parent of the data sources and nested
 * groups it creates, so each child is named relative to this profile.
 */
public class Profile extends DataSourceContainer
{
    /**
     * Sets both the length of `TriggerTypes` and the bound of the loop that fills it. With 10, the
     * valid slot indices are 0 to 9. Changing this value resizes the array and renames the slots
     * together.
     */
    public final static int TRIGGER_TYPES_SIZE = 10;

    /**
     * The only field of this class created with the `CURRENT_PROFILE` section; every other
     * top-level `DeviceDataSource` here uses `DEFAULT`, `EXT` or `EXT2`.
     */
    public DeviceDataSource<Integer> Id;

    /**
     * Two separate `MavlinkCh` groups with the same five `EXT2` fields, told apart only by the
     * names `MavlinkCh1` and `MavlinkCh2` given in the constructor.
     */
    public MavlinkCh MavlinkCh1;
    public MavlinkCh MavlinkCh2;
    /**
     * Holds `TRIGGER_TYPES_SIZE` slots. Every entry is null between allocation and the loop at the
     * end of the constructor, so a finished Profile has all ten filled.
     */
    public TriggerType[] TriggerTypes;

    /**
     * Unlike the `DeviceDataSource` fields, these `MemoryDataSource` values take no
     * `DeviceSettingSection` argument. They are built from an initial value, a container and a
     * name only.
     */
    public MemoryDataSource<Integer> SelectedTriggerSlot;
    public MemoryDataSource<Integer> SelectedTriggerRcData;
    public MemoryDataSource<Integer> SelectedTriggerAction;

    /**
     * Sets the length of `AnalogTypes` and its fill loop; 15 gives slot indices 0 to 14.
     */
    public final static int ANALOG_TYPES_SIZE = 15;

    /**
     * Allocated with `ANALOG_TYPES_SIZE` entries and filled in the constructor's last loop, after
     * all other fields are set.
     */
    public AnalogType[] AnalogTypes;

    /**
     * The slot and RC-data selections are Integer values. `SelectedAnalogValue` is the only Float
     * in the class and starts at `0f`.
     */
    public MemoryDataSource<Integer> SelectedAnalogSlot;
    public MemoryDataSource<Integer> SelectedAnalogRcData;
    public MemoryDataSource<Float> SelectedAnalogValue;

    /**
     * Among this class's own `DeviceDataSource` fields, this one alone is tagged `EXT2`. The
     * groups that also use `EXT2` are the `MavlinkCh` fields and the last three `EulerAngle`
     * fields.
     */
    public DeviceDataSource<Integer> FrameImuLpfFreq;
    public DeviceDataSource<Integer> GeneralFlags1;
    public DeviceDataSource<Integer> ProfileFlags1;
    public DeviceDataSource<Integer> OrderOfAxes;
    public DeviceDataSource<Integer> EulerOrder;
    public DeviceDataSource<Integer> SpektrumMode;
    public DeviceDataSource<Integer> GyroTrust;
    public DeviceDataSource<Integer> UseModel;
    public DeviceDataSource<Integer> PwmFreq;
    public DeviceDataSource<Integer> SerialSpeed;
    public DeviceDataSource<Integer> RcDeadband;
    public DeviceDataSource<Integer> RcExpoRate;
    public DeviceDataSource<Integer> RcVirtMode;
    public DeviceDataSource<Integer> RcMapCmd;
    public DeviceDataSource<Integer> FollowMode;
    public DeviceDataSource<Integer> FollowDeadband;
    public DeviceDataSource<Integer> FollowExpoRate;
    public DeviceDataSource<Integer> FollowRollMixStart;
    public DeviceDataSource<Integer> FollowRollMixRange;
    public DeviceDataSource<Integer> AxisTop;
    public DeviceDataSource<Integer> AxisRight;
    public DeviceDataSource<Integer> FrameAxisTop;
    public DeviceDataSource<Integer> FrameAxisRight;
    public DeviceDataSource<Integer> FrameIMUpos;
    public DeviceDataSource<Integer> GyroDeadband;
    public DeviceDataSource<Integer> I2cInternalPullups;
    public DeviceDataSource<Integer> SkipGyroCalib;
    public DeviceDataSource<Integer> RcCmdLow;
    public DeviceDataSource<Integer> RcCmdMid;
    public DeviceDataSource<Integer> RcCmdHigh;
    public DeviceDataSource<Integer> MenuCmd1;
    public DeviceDataSource<Integer> MenuCmd2;
    public DeviceDataSource<Integer> MenuCmd3;
    public DeviceDataSource<Integer> MenuCmd4;
    public DeviceDataSource<Integer> MenuCmd5;
    public DeviceDataSource<Integer> MenuCmdLong;
    public DeviceDataSource<Integer> BatThresholdAlarm;
    public DeviceDataSource<Integer> BatThresholdMotors;
    public DeviceDataSource<Integer> BatCompRef;
    public DeviceDataSource<Integer> BeeperModes;
    public DeviceDataSource<Integer> FrameAngleFromMotors;
    public DeviceDataSource<Integer> Servo1Out;
    public DeviceDataSource<Integer> Servo2Out;
    public DeviceDataSource<Integer> Servo3Out;
    public DeviceDataSource<Integer> Servo4Out;
    public DeviceDataSource<Integer> ServoRate;
    public DeviceDataSource<Integer> AdaptivePIDEnabled;
    public DeviceDataSource<Integer> AdaptivePIDThreshold;
    public DeviceDataSource<Integer> AdaptivePIDRate;
    public DeviceDataSource<Integer> AdaptivePIDRecoveryFactor;
    public DeviceDataSource<Integer> AccLpfFreq;
    public DeviceDataSource<Integer> FollowInsideDeadband;
    public DeviceDataSource<Integer> BeeperVolume;

    /**
     * From here on the values are plain Java fields, not data sources. They are not registered
     * with the container and have no name or section. They start at 0, or as zero-filled arrays,
     * and change only through their setters.
     */
    private int autoPidCfg;
    private int autoPidGain;
    /**
     * Per-axis triple with index 0, 1 and 2 filled from the setter's first, second and third
     * argument. The constructor allocates it with length 3.
     */
    private int[] frameCamAngleMin;
    private int[] frameCamAngleMax;
    private int generalFlags2;
    private int autoSpeed;
    private int autoAccLimiter;
    /**
     * Same three-slot layout as the camera angle arrays; written only through
     * `setImuOrientationCorr`.
     */
    private int[] imuOrientationCorr;
    private int reservedExt2;
    private int curIMU;
    private int spektrummode;

    /**
     * The three per-axis groups are private, unlike the other nested groups, and are reached
     * through `getRoll`, `getPitch` and `getYaw`. The setters can replace them after construction.
     */
    private EulerAngle roll;
    private EulerAngle pitch;
    private EulerAngle yaw;

    private int limitAngleAcc;
    private int gyroSens;

    private int[] lpfFreq;
    private int[] filtersEn;


    /**
     * Runs `super` first so this container exists before any child receives it as parent. It then
     * creates `Id`, the MAVLink groups, the selection values, the single settings, the axis groups
     * and the zeroed arrays. The trigger and analog slots come last. After it returns, no public
     * data-source field and no array field is null.
     */
    public Profile(IDataSourceContainer parent, String name)
    {
        super(parent, name);

        // Every DeviceDataSource here takes an initial value, this container, a name and its
        // settings section (DeviceSettingSection); the section differs per group.
        Id = new DeviceDataSource<Integer>(0, this, "Id", DeviceSettingSection.CURRENT_PROFILE);

        // `MavlinkCh` is a non-static inner class, so each instance is also bound to this Profile
        // as its enclosing object, apart from the parent passed explicitly.
        MavlinkCh1 = new MavlinkCh(this, "MavlinkCh1");
        MavlinkCh2 = new MavlinkCh(this, "MavlinkCh2");

        // Only allocates the array; the slot objects themselves are created by the loop near the
        // end of this constructor.
        TriggerTypes = new TriggerType[TRIGGER_TYPES_SIZE];

        // The trigger selections all start at 0, which is also the index of the first trigger
        // slot.
        SelectedTriggerSlot = new MemoryDataSource<Integer>(0, this, "SelectedTriggerSlot");
        SelectedTriggerRcData = new MemoryDataSource<Integer>(0, this, "SelectedTriggerRcData");
        SelectedTriggerAction = new MemoryDataSource<Integer>(0, this, "SelectedTriggerAction");

        AnalogTypes = new AnalogType[ANALOG_TYPES_SIZE];

        SelectedAnalogSlot = new MemoryDataSource<Integer>(0, null, "SelectedAnalogSlot");
        SelectedAnalogRcData = new MemoryDataSource<Integer>(0, null, "SelectedAnalogRcData");
        SelectedAnalogValue = new MemoryDataSource<Float>(0f, null, "SelectedAnalogValue");

        // All single settings start at 0; the first argument is the initial value, not a device
        // default read from anywhere.
        FrameImuLpfFreq = new DeviceDataSource<Integer>(0, this, "FrameImuLpfFreq", DeviceSettingSection.EXT2);
        GeneralFlags1 = new DeviceDataSource<Integer>(0, this, "GeneralFlags1", DeviceSettingSection.DEFAULT);
        ProfileFlags1 = new DeviceDataSource<Integer>(0, this, "ProfileFlags1", DeviceSettingSection.DEFAULT);
        OrderOfAxes = new DeviceDataSource<Integer>(0, this, "OrderOfAxes", DeviceSettingSection.DEFAULT);
        EulerOrder = new DeviceDataSource<Integer>(0, this, "EulerOrder", DeviceSettingSection.DEFAULT);
        SpektrumMode = new DeviceDataSource<Integer>(0, this, "SpektrumMode", DeviceSettingSection.DEFAULT);
        GyroTrust = new DeviceDataSource<Integer>(0, this, "GyroTrust", DeviceSettingSection.DEFAULT);
        UseModel = new DeviceDataSource<Integer>(0, this, "UseModel", DeviceSettingSection.DEFAULT);
        PwmFreq = new DeviceDataSource<Integer>(0, this, "PwmFreq", DeviceSettingSection.DEFAULT);
        SerialSpeed = new DeviceDataSource<Integer>(0, this, "SerialSpeed", DeviceSettingSection.DEFAULT);

        // Like the block above, this group and the following groups, down to
        // `AdaptivePIDRecoveryFactor`, are tagged `DEFAULT`; only the grouping by blank lines
        // differs.
        RcDeadband = new DeviceDataSource<Integer>(0, this, "RcDeadband", DeviceSettingSection.DEFAULT);
        RcExpoRate = new DeviceDataSource<Integer>(0, this, "RcExpoRate", DeviceSettingSection.DEFAULT);
        RcVirtMode = new DeviceDataSource<Integer>(0, this, "RcVirtMode", DeviceSettingSection.DEFAULT);
        RcMapCmd = new DeviceDataSource<Integer>(0, this, "RcMapCmd", DeviceSettingSection.DEFAULT);
        FollowMode = new DeviceDataSource<Integer>(0, this, "FollowMode", DeviceSettingSection.DEFAULT);
        FollowDeadband = new DeviceDataSource<Integer>(0, this, "FollowDeadband", DeviceSettingSection.DEFAULT);
        FollowExpoRate = new DeviceDataSource<Integer>(0, this, "FollowExpoRate", DeviceSettingSection.DEFAULT);
        FollowRollMixStart = new DeviceDataSource<Integer>(0, this, "FollowRollMixStart", DeviceSettingSection.DEFAULT);
        FollowRollMixRange = new DeviceDataSource<Integer>(0, this, "FollowRollMixRange", DeviceSettingSection.DEFAULT);

        AxisTop = new DeviceDataSource<Integer>(0, this, "AxisTop", DeviceSettingSection.DEFAULT);
        AxisRight = new DeviceDataSource<Integer>(0, this, "AxisRight", DeviceSettingSection.DEFAULT);
        FrameAxisTop = new DeviceDataSource<Integer>(0, this, "FrameAxisTop", DeviceSettingSection.DEFAULT);
        FrameAxisRight = new DeviceDataSource<Integer>(0, this, "FrameAxisRight", DeviceSettingSection.DEFAULT);
        FrameIMUpos = new DeviceDataSource<Integer>(0, this, "FrameIMUpos", DeviceSettingSection.DEFAULT);
        GyroDeadband = new DeviceDataSource<Integer>(0, this, "GyroDeadband", DeviceSettingSection.DEFAULT);
        I2cInternalPullups = new DeviceDataSource<Integer>(0, this, "I2cInternalPullups", DeviceSettingSection.DEFAULT);
        SkipGyroCalib = new DeviceDataSource<Integer>(0, this, "SkipGyroCalib", DeviceSettingSection.DEFAULT);

        RcCmdLow = new DeviceDataSource<Integer>(0, this, "RcCmdLow", DeviceSettingSection.DEFAULT);
        RcCmdMid = new DeviceDataSource<Integer>(0, this, "RcCmdMid", DeviceSettingSection.DEFAULT);
        RcCmdHigh = new DeviceDataSource<Integer>(0, this, "RcCmdHigh", DeviceSettingSection.DEFAULT);

        MenuCmd1 = new DeviceDataSource<Integer>(0, this, "MenuCmd1", DeviceSettingSection.DEFAULT);
        MenuCmd2 = new DeviceDataSource<Integer>(0, this, "MenuCmd2", DeviceSettingSection.DEFAULT);
        MenuCmd3 = new DeviceDataSource<Integer>(0, this, "MenuCmd3", DeviceSettingSection.DEFAULT);
        MenuCmd4 = new DeviceDataSource<Integer>(0, this, "MenuCmd4", DeviceSettingSection.DEFAULT);
        MenuCmd5 = new DeviceDataSource<Integer>(0, this, "MenuCmd5", DeviceSettingSection.DEFAULT);
        MenuCmdLong = new DeviceDataSource<Integer>(0, this, "MenuCmdLong", DeviceSettingSection.DEFAULT);

        BatThresholdAlarm = new DeviceDataSource<Integer>(0, this, "BatThresholdAlarm", DeviceSettingSection.DEFAULT);
        BatThresholdMotors = new DeviceDataSource<Integer>(0, this, "BatThresholdMotors", DeviceSettingSection.DEFAULT);
        BatCompRef = new DeviceDataSource<Integer>(0, this, "BatCompRef", DeviceSettingSection.DEFAULT);
        BeeperModes = new DeviceDataSource<Integer>(0, this, "BeeperModes", DeviceSettingSection.DEFAULT);
        FrameAngleFromMotors = new DeviceDataSource<Integer>(0, this, "FrameAngleFromMotors", DeviceSettingSection.DEFAULT);

        Servo1Out = new DeviceDataSource<Integer>(0, this, "Servo1Out", DeviceSettingSection.DEFAULT);
        Servo2Out = new DeviceDataSource<Integer>(0, this, "Servo2Out", DeviceSettingSection.DEFAULT);
        Servo3Out = new DeviceDataSource<Integer>(0, this, "Servo3Out", DeviceSettingSection.DEFAULT);
        Servo4Out = new DeviceDataSource<Integer>(0, this, "Servo4Out", DeviceSettingSection.DEFAULT);
        ServoRate = new DeviceDataSource<Integer>(0, this, "ServoRate", DeviceSettingSection.DEFAULT);
        AdaptivePIDEnabled = new DeviceDataSource<Integer>(0, this, "AdaptivePIDEnabled", DeviceSettingSection.DEFAULT);
        AdaptivePIDThreshold = new DeviceDataSource<Integer>(0, this, "AdaptivePIDThreshold", DeviceSettingSection.DEFAULT);
        AdaptivePIDRate = new DeviceDataSource<Integer>(0, this, "AdaptivePIDRate", DeviceSettingSection.DEFAULT);
        AdaptivePIDRecoveryFactor = new DeviceDataSource<Integer>(0, this, "AdaptivePIDRecoveryFactor", DeviceSettingSection.DEFAULT);

        // AccLpfFreq, FollowInsideDeadband and BeeperVolume use EXT as the trailing argument,
        // unlike the neighbouring fields that pass DEFAULT.
        AccLpfFreq = new DeviceDataSource<Integer>(0, this, "AccLpfFreq", DeviceSettingSection.EXT);
        FollowInsideDeadband = new DeviceDataSource<Integer>(0, this, "FollowInsideDeadband", DeviceSettingSection.EXT);
        BeeperVolume = new DeviceDataSource<Integer>(0, this, "BeeperVolume", DeviceSettingSection.EXT);

        // Each axis gets its own `EulerAngle` with 40 values: 23 tagged `DEFAULT`, 14 `EXT` and 3
        // `EXT2`. The names `roll`, `pitch` and `yaw` keep the three groups apart under this
        // container.
        roll = new EulerAngle(this, "roll");
        pitch = new EulerAngle(this, "pitch");
        yaw = new EulerAngle(this, "yaw");

        // Each array is allocated with exactly three zeros because every three-argument setter
        // writes indices 0, 1 and 2 into the existing array. Without these allocations those
        // setters would throw `NullPointerException`.
        lpfFreq = new int[]{0, 0, 0};
        filtersEn = new int[]{0, 0, 0};
        // `encoderOffset` and the arrays after it are declared further down the class. Java allows
        // the assignment here because these fields have no initializers of their own.
        encoderOffset = new int[]{0, 0, 0};
        encoderFldOffset = new int[]{0, 0, 0};
        encoderManualSetTime = new int[]{0, 0, 0};
        motorHeatingFactor = new int[]{0, 0, 0};
        motorCollingFactor = new int[]{0, 0, 0};
        motorMagLink = new int[]{0, 0, 0};
        motorGearing = new int[]{0, 0, 0};
        encoderLimitMin = new int[]{0, 0, 0};
        encoderLimitMax = new int[]{0, 0, 0};
        encoderGearRatio = new int[]{0, 0, 0};
        encoderType = new int[]{0, 0, 0};
        encoderCfg = new int[]{0, 0, 0};

        // The min and max camera-angle arrays are separate objects, so writing one never changes
        // the other.
        frameCamAngleMin = new int[]{0, 0, 0};
        frameCamAngleMax = new int[]{0, 0, 0};

        imuOrientationCorr = new int[]{0, 0, 0};

        // Names the slots `TriggerType[0]` to `TriggerType[9]`. Slot 3, for example, becomes
        // `TriggerType[3]`, matching its array index.
        for (int i = 0; i < TRIGGER_TYPES_SIZE; i++)
        {
            TriggerTypes[i] = new TriggerType(this, "TriggerType[" + i + "]");
        }

        // Same pattern with 15 slots, giving names from `AnalogType[0]` to `AnalogType[14]`.
        for (int i = 0; i < ANALOG_TYPES_SIZE; i++)
        {
            AnalogTypes[i] = new AnalogType(this, "AnalogType[" + i + "]");
        }
    }

    /**
     * The scalar accessors from here on return or store the field directly; any int is accepted,
     * with no range check.
     */
    public int getAutoPidCfg()
    {
        return autoPidCfg;
    }


    public void setAutoPidCfg(int autoPidCfg)
    {
        this.autoPidCfg = autoPidCfg;
    }


    public int getAutoPidGain()
    {
        return autoPidGain;
    }


    public void setAutoPidGain(int autoPidGain)
    {
        this.autoPidGain = autoPidGain;
    }


    /**
     * Writes into the array allocated by the constructor rather than replacing it. An array
     * reference taken earlier from `getFrameCamAngleMin` therefore shows the new values at once.
     */
    public void setFrameCamAngleMin(int axix1, int axix2, int axix3)
    {
        frameCamAngleMin[0] = axix1;
        frameCamAngleMin[1] = axix2;
        frameCamAngleMin[2] = axix3;

    }


    /**
     * Returns the internal array itself, not a copy, so a caller that writes into it changes this
     * profile's stored values.
     */
    public int[] getFrameCamAngleMin()
    {
        return frameCamAngleMin;
    }


    /**
     * Same in-place pattern as `setFrameCamAngleMin`. Calling it with (10, 20, 30) leaves the
     * array as {10, 20, 30} at indices 0, 1 and 2.
     */
    public void setFrameCamAngleMax(int axix1, int axix2, int axix3)
    {
        frameCamAngleMax[0] = axix1;
        frameCamAngleMax[1] = axix2;
        frameCamAngleMax[2] = axix3;
    }


    /**
     * As with the other array getters, the caller shares the stored array and sees later setter
     * calls reflected in it.
     */
    public int[] getFrameCamAngleMax()
    {
        return frameCamAngleMax;
    }


    public int getGeneralFlags2()
    {
        return generalFlags2;
    }


    public void setGeneralFlags2(int generalFlags2)
    {
        this.generalFlags2 = generalFlags2;
    }


    public int getAutoSpeed()
    {
        return autoSpeed;
    }


    public void setAutoSpeed(int autoSpeed)
    {
        this.autoSpeed = autoSpeed;
    }


    public int getAutoAccLimiter()
    {
        return autoAccLimiter;
    }


    public void setAutoAccLimiter(int autoAccLimiter)
    {
        this.autoAccLimiter = autoAccLimiter;
    }


    /**
     * Overwrites all three slots on every call; there is no way to set one axis alone except by
     * writing into the array returned by `getImuOrientationCorr`.
     */
    public void setImuOrientationCorr(int axix1, int axix2, int axix3)
    {
        imuOrientationCorr[0] = axix1;
        imuOrientationCorr[1] = axix2;
        imuOrientationCorr[2] = axix3;
    }


    /**
     * Returns the stored three-element array by reference.
     */
    public int[] getImuOrientationCorr()
    {
        return imuOrientationCorr;
    }


    public int getReservedExt2()
    {
        return reservedExt2;
    }


    public int getCurIMU()
    {
        return curIMU;
    }


    /**
     * Stores any int, including negative values; nothing ties it to the axis groups or other
     * fields.
     */
    public void setCurIMU(int curIMU)
    {
        this.curIMU = curIMU;
    }


    /**
     * Returns whatever group was last stored, initially the one created in the constructor under
     * the name `roll`.
     */
    public EulerAngle getRoll()
    {
        return roll;
    }


    /**
     * Replaces only the field reference. The replaced group object is not altered, and any null
     * argument is stored as given, so `getRoll` would then return null.
     */
    public void setRoll(EulerAngle roll)
    {
        this.roll = roll;
    }


    public EulerAngle getPitch()
    {
        return pitch;
    }


    /**
     * Same replacement behaviour as `setRoll`, applied to the pitch group.
     */
    public void setPitch(EulerAngle pitch)
    {
        this.pitch = pitch;
    }


    public EulerAngle getYaw()
    {
        return yaw;
    }


    /**
     * Same replacement behaviour as `setRoll`, applied to the yaw group.
     */
    public void setYaw(EulerAngle yaw)
    {
        this.yaw = yaw;
    }


    public int getLimitAngleAcc()
    {
        return limitAngleAcc;
    }


    /**
     * Plain store of the int value, with no conversion or limits.
     */
    public void setLimitAngleAcc(int limitAngleAcc)
    {
        this.limitAngleAcc = limitAngleAcc;
    }


    public int getGyroSens()
    {
        return gyroSens;
    }


    public void setGyroSens(int gyroSens)
    {
        this.gyroSens = gyroSens;
    }


    /**
     * Assigned a three-element array in the constructor even though it is declared here, because
     * field order in the source does not affect constructor assignments.
     */
    private int[] encoderOffset;

    /**
     * The three-argument setters from here to `setEncoderCfg` share one pattern: the first
     * argument goes to index 0, the second to 1 and the third to 2, in place. Calling with (5, -5,
     * 0) stores {5, -5, 0}.
     */
    public void setEncoderOffset(int axix1, int axix2, int axix3)
    {
        encoderOffset[0] = axix1;
        encoderOffset[1] = axix2;
        encoderOffset[2] = axix3;
    }


    /**
     * Shared reference to the internal array; changes made by the caller persist in this profile.
     */
    public int[] getEncoderOffset()
    {
        return encoderOffset;
    }


    private int[] encoderFldOffset;

    public void setEncoderFldOffset(int axix1, int axix2, int axix3)
    {
        encoderFldOffset[0] = axix1;
        encoderFldOffset[1] = axix2;
        encoderFldOffset[2] = axix3;
    }


    /**
     * Returns the stored array, not a copy.
     */
    public int[] getEncoderFldOffset()
    {
        return encoderFldOffset;
    }


    private int[] encoderManualSetTime;

    public void setEncoderManualSetTime(int axix1, int axix2, int axix3)
    {
        encoderManualSetTime[0] = axix1;
        encoderManualSetTime[1] = axix2;
        encoderManualSetTime[2] = axix3;
    }


    /**
     * Returns the stored array, not a copy.
     */
    public int[] getEncoderManualSetTime()
    {
        return encoderManualSetTime;
    }


    private int[] motorHeatingFactor;

    public void setMotorHeatingFactor(int axix1, int axix2, int axix3)
    {
        motorHeatingFactor[0] = axix1;
        motorHeatingFactor[1] = axix2;
        motorHeatingFactor[2] = axix3;
    }


    /**
     * Returns the stored array, not a copy.
     */
    public int[] getMotorHeatingFactor()
    {
        return motorHeatingFactor;
    }


    private int[] motorCollingFactor;

    public void setMotorCollingFactor(int axix1, int axix2, int axix3)
    {
        motorCollingFactor[0] = axix1;
        motorCollingFactor[1] = axix2;
        motorCollingFactor[2] = axix3;
    }


    public int[] getMotorCollingFactor()
    {
        return motorCollingFactor;
    }


    /**
     * Single int with getter and setter, unlike the per-axis arrays around it; starts at 0.
     */
    private int reservedParamsExt;

    public int getReservedParamsExt()
    {
        return reservedParamsExt;
    }


    public void setReservedParamsExt(int reservedParamsExt)
    {
        this.reservedParamsExt = reservedParamsExt;
    }


    private int[] motorMagLink;

    public void setMotorMagLink(int axix1, int axix2, int axix3)
    {
        motorMagLink[0] = axix1;
        motorMagLink[1] = axix2;
        motorMagLink[2] = axix3;
    }


    /**
     * Returns the stored array, not a copy.
     */
    public int[] getMotorMagLink()
    {
        return motorMagLink;
    }


    private int[] motorGearing;

    public void setMotorGearing(int axix1, int axix2, int axix3)
    {
        motorGearing[0] = axix1;
        motorGearing[1] = axix2;
        motorGearing[2] = axix3;
    }


    /**
     * Returns the stored array, not a copy.
     */
    public int[] getMotorGearing()
    {
        return motorGearing;
    }

    private int[] encoderLimitMin;

    /**
     * Sets the minimum triple; it is independent of `encoderLimitMax`, and no ordering between min
     * and max is enforced.
     */
    public void setEncoderLimitMin(int axix1, int axix2, int axix3)
    {
        encoderLimitMin[0] = axix1;
        encoderLimitMin[1] = axix2;
        encoderLimitMin[2] = axix3;
    }


    public int[] getEncoderLimitMin()
    {
        return encoderLimitMin;
    }


    private int[] encoderLimitMax;

    /**
     * Sets the maximum triple with no comparison against `encoderLimitMin`, so a maximum below the
     * minimum is stored as given.
     */
    public void setEncoderLimitMax(int axix1, int axix2, int axix3)
    {
        encoderLimitMax[0] = axix1;
        encoderLimitMax[1] = axix2;
        encoderLimitMax[2] = axix3;
    }


    public int[] getEncoderLimitMax()
    {
        return encoderLimitMax;
    }


    private int[] encoderGearRatio;

    /**
     * In-place write of the three per-axis values, like the other triples.
     */
    public void setEncoderGearRatio(int axix1, int axix2, int axix3)
    {
        encoderGearRatio[0] = axix1;
        encoderGearRatio[1] = axix2;
        encoderGearRatio[2] = axix3;
    }


    public int[] getEncoderGearRatio()
    {
        return encoderGearRatio;
    }


    private int[] encoderType;

    /**
     * In-place write of the three per-axis values, like the other triples.
     */
    public void setEncoderType(int axix1, int axix2, int axix3)
    {
        encoderType[0] = axix1;
        encoderType[1] = axix2;
        encoderType[2] = axix3;
    }


    public int[] getEncoderType()
    {
        return encoderType;
    }


    private int[] encoderCfg;

    public void setEncoderCfg(int axix1, int axix2, int axix3)
    {
        encoderCfg[0] = axix1;
        encoderCfg[1] = axix2;
        encoderCfg[2] = axix3;
    }


    /**
     * Returns the stored array, not a copy.
     */
    public int[] getEncoderCfg()
    {
        return encoderCfg;
    }


    /**
     * The four values from here on are plain ints with getters and setters, each starting at 0.
     */
    private int magAxisTop;

    public int getMagAxisTop()
    {
        return magAxisTop;
    }


    public void setMagAxisTop(int magAxisTop)
    {
        this.magAxisTop = magAxisTop;
    }


    private int magAxisRight;

    public int getMagAxisRight()
    {
        return magAxisRight;
    }


    public void setMagAxisRight(int magAxisRight)
    {
        this.magAxisRight = magAxisRight;
    }


    private int magTrust;

    public int getMagTrust()
    {
        return magTrust;
    }


    public void setMagTrust(int magTrust)
    {
        this.magTrust = magTrust;
    }


    /**
     * Stored exactly as passed; the setter does no scaling or wrapping.
     */
    private int magDeclination;

    public int getMagDeclination()
    {
        return magDeclination;
    }


    public void setMagDeclination(int magDeclination)
    {
        this.magDeclination = magDeclination;
    }


    /**
     * Per-axis group of 40 `DeviceDataSource` values, each created with an initial value of 0 and
     * this group as parent. Because it is a non-static inner class, each instance also holds a
     * reference to the enclosing Profile.
     */
    public class EulerAngle extends DataSourceContainer
    {
        public DeviceDataSource<Integer> P;
        public DeviceDataSource<Integer> I;
        public DeviceDataSource<Integer> D;
        public DeviceDataSource<Integer> Power;
        public DeviceDataSource<Integer> Invert;
        public DeviceDataSource<Integer> Poles;
        public DeviceDataSource<Integer> ExtFcGain;
        public DeviceDataSource<Integer> RcMinAngle;
        public DeviceDataSource<Integer> RcMaxAngle;

        public DeviceDataSource<Integer> RcMode;
        public DeviceDataSource<Integer> RcLpf;
        public DeviceDataSource<Integer> RcSpeed;
        public DeviceDataSource<Integer> RcFollow;
        public DeviceDataSource<Integer> RcTrim;
        public DeviceDataSource<Integer> RcMap;
        public DeviceDataSource<Integer> RcMapFc;
        public DeviceDataSource<Integer> RcMemoryAngle;
        public DeviceDataSource<Integer> RcMixFc;

        public DeviceDataSource<Integer> FollowOffset;
        public DeviceDataSource<Integer> OutputValue;
        public DeviceDataSource<Integer> BoosterPower;
        public DeviceDataSource<Integer> FollowSpeed;
        public DeviceDataSource<Integer> FollowLpf;

        public DeviceDataSource<Integer> OuterP;
        public DeviceDataSource<Integer> OuterI;
        public DeviceDataSource<Integer> Notch1Gain;
        public DeviceDataSource<Integer> Notch2Gain;
        public DeviceDataSource<Integer> Notch3Gain;
        public DeviceDataSource<Integer> Notch1Freq;
        public DeviceDataSource<Integer> Notch2Freq;
        public DeviceDataSource<Integer> Notch3Freq;
        public DeviceDataSource<Integer> Notch1Width;
        public DeviceDataSource<Integer> Notch2Width;
        public DeviceDataSource<Integer> Notch3Width;
        public DeviceDataSource<Integer> FiltersEn;
        public DeviceDataSource<Integer> LpfFreq;
        public DeviceDataSource<Integer> DTermLpfFreq;

        public DeviceDataSource<Integer> AccLimit;
        public DeviceDataSource<Integer> PIDGain;
        public DeviceDataSource<Integer> MotorMagLinkFine;

        /**
         * `Profile` passes itself as parent and `roll`, `pitch` or `yaw` as name, so identical
         * field names such as `P` are kept apart by their group.
         */
        public EulerAngle(IDataSourceContainer parent, String name)
        {
            super(parent, name);

            // The fields up to `FollowLpf` are all tagged `DEFAULT`.
            P = new DeviceDataSource<Integer>(0, this, "P", DeviceSettingSection.DEFAULT);
            I = new DeviceDataSource<Integer>(0, this, "I", DeviceSettingSection.DEFAULT);
            D = new DeviceDataSource<Integer>(0, this, "D", DeviceSettingSection.DEFAULT);
            Power = new DeviceDataSource<Integer>(0, this, "Power", DeviceSettingSection.DEFAULT);
            Invert = new DeviceDataSource<Integer>(0, this, "Invert", DeviceSettingSection.DEFAULT);
            Poles = new DeviceDataSource<Integer>(0, this, "Poles", DeviceSettingSection.DEFAULT);
            ExtFcGain = new DeviceDataSource<Integer>(0, this, "ExtFcGain", DeviceSettingSection.DEFAULT);
            RcMinAngle = new DeviceDataSource<Integer>(0, this, "RcMinAngle", DeviceSettingSection.DEFAULT);
            RcMaxAngle = new DeviceDataSource<Integer>(0, this, "RcMaxAngle", DeviceSettingSection.DEFAULT);

            RcMode = new DeviceDataSource<Integer>(0, this, "RcMode", DeviceSettingSection.DEFAULT);
            RcLpf = new DeviceDataSource<Integer>(0, this, "RcLpf", DeviceSettingSection.DEFAULT);
            RcSpeed = new DeviceDataSource<Integer>(0, this, "RcSpeed", DeviceSettingSection.DEFAULT);
            RcFollow = new DeviceDataSource<Integer>(0, this, "RcFollow", DeviceSettingSection.DEFAULT);
            RcTrim = new DeviceDataSource<Integer>(0, this, "RcTrim", DeviceSettingSection.DEFAULT);
            RcMap = new DeviceDataSource<Integer>(0, this, "RcMap", DeviceSettingSection.DEFAULT);
            RcMapFc = new DeviceDataSource<Integer>(0, this, "RcMapFc", DeviceSettingSection.DEFAULT);
            RcMemoryAngle = new DeviceDataSource<Integer>(0, this, "RcMemoryAngle", DeviceSettingSection.DEFAULT);
            RcMixFc = new DeviceDataSource<Integer>(0, this, "RcMixFc", DeviceSettingSection.DEFAULT);

            FollowOffset = new DeviceDataSource<Integer>(0, this, "FollowOffset", DeviceSettingSection.DEFAULT);
            OutputValue = new DeviceDataSource<Integer>(0, this, "OutputValue", DeviceSettingSection.DEFAULT);
            BoosterPower = new DeviceDataSource<Integer>(0, this, "BoosterPower", DeviceSettingSection.DEFAULT);
            FollowSpeed = new DeviceDataSource<Integer>(0, this, "FollowSpeed", DeviceSettingSection.DEFAULT);
            FollowLpf = new DeviceDataSource<Integer>(0, this, "FollowLpf", DeviceSettingSection.DEFAULT);


            // From OuterP through DTermLpfFreq the trailing argument is EXT, from AccLimit on it
            // is EXT2, while the fields above pass DEFAULT.
            OuterP = new DeviceDataSource<Integer>(0, this, "OuterP", DeviceSettingSection.EXT);
            OuterI = new DeviceDataSource<Integer>(0, this, "OuterI", DeviceSettingSection.EXT);
            Notch1Gain = new DeviceDataSource<Integer>(0, this, "Notch1Gain", DeviceSettingSection.EXT);
            Notch2Gain = new DeviceDataSource<Integer>(0, this, "Notch2Gain", DeviceSettingSection.EXT);
            Notch3Gain = new DeviceDataSource<Integer>(0, this, "Notch3Gain", DeviceSettingSection.EXT);
            Notch1Freq = new DeviceDataSource<Integer>(0, this, "Notch1Freq", DeviceSettingSection.EXT);
            Notch2Freq = new DeviceDataSource<Integer>(0, this, "Notch2Freq", DeviceSettingSection.EXT);
            Notch3Freq = new DeviceDataSource<Integer>(0, this, "Notch3Freq", DeviceSettingSection.EXT);
            Notch1Width = new DeviceDataSource<Integer>(0, this, "Notch1Width", DeviceSettingSection.EXT);
            Notch2Width = new DeviceDataSource<Integer>(0, this, "Notch2Width", DeviceSettingSection.EXT);
            Notch3Width = new DeviceDataSource<Integer>(0, this, "Notch3Width", DeviceSettingSection.EXT);
            FiltersEn = new DeviceDataSource<Integer>(0, this, "FiltersEn", DeviceSettingSection.EXT);
            LpfFreq = new DeviceDataSource<Integer>(0, this, "LpfFreq", DeviceSettingSection.EXT);
            DTermLpfFreq = new DeviceDataSource<Integer>(0, this, "DTermLpfFreq", DeviceSettingSection.EXT);

            // The last three fields, `AccLimit`, `PIDGain` and `MotorMagLinkFine`, are the only
            // `EXT2` values in this group.
            AccLimit = new DeviceDataSource<Integer>(0, this, "AccLimit", DeviceSettingSection.EXT2);
            PIDGain = new DeviceDataSource<Integer>(0, this, "PIDGain", DeviceSettingSection.EXT2);
            MotorMagLinkFine = new DeviceDataSource<Integer>(0, this, "MotorMagLinkFine", DeviceSettingSection.EXT2);
        }
    }

    /**
     * Group of five `EXT2` values, created twice by `Profile` as `MavlinkCh1` and `MavlinkCh2`.
     */
    public class MavlinkCh extends DataSourceContainer
    {
        public DeviceDataSource<Integer> MavSrc;
        public DeviceDataSource<Integer> MavSysId;
        public DeviceDataSource<Integer> MavCompId;
        public DeviceDataSource<Integer> MavCfgFlags;
        public DeviceDataSource<Integer> MavReserved;

        /**
         * Each field is created with 0 and this group as parent, so the two instances keep
         * separate values under their own names.
         */
        public MavlinkCh(IDataSourceContainer parent, String name)
        {
            super(parent, name);

            MavSrc = new DeviceDataSource<Integer>(0, this, "MavSrc", DeviceSettingSection.EXT2);
            MavSysId = new DeviceDataSource<Integer>(0, this, "MavSysId", DeviceSettingSection.EXT2); // system id
            MavCompId = new DeviceDataSource<Integer>(0, this, "MavCompId", DeviceSettingSection.EXT2);
            MavCfgFlags = new DeviceDataSource<Integer>(0, this, "MavCfgFlags", DeviceSettingSection.EXT2);
            MavReserved = new DeviceDataSource<Integer>(0, this, "MavReserved", DeviceSettingSection.EXT2); // reserved
        }
    }

    /**
     * One trigger slot: a source channel and five action fields, all created with ADJ_CFG as the
     * trailing argument.
     */
    public class TriggerType extends DataSourceContainer
    {
        public DeviceDataSource<Integer> SrcCh;
        public DeviceDataSource<Integer> Action1;
        public DeviceDataSource<Integer> Action2;
        public DeviceDataSource<Integer> Action3;
        public DeviceDataSource<Integer> Action4;
        public DeviceDataSource<Integer> Action5;

        /**
         * Created ten times by the Profile constructor, with names `TriggerType[0]` to
         * `TriggerType[9]`, so the identical field names differ only by slot.
         */
        public TriggerType(IDataSourceContainer parent, String name)
        {
            super(parent, name);

            SrcCh = new DeviceDataSource<Integer>(0, this, "SrcCh", DeviceSettingSection.ADJ_CFG);
            Action1 = new DeviceDataSource<Integer>(0, this, "Action1", DeviceSettingSection.ADJ_CFG);
            Action2 = new DeviceDataSource<Integer>(0, this, "Action2", DeviceSettingSection.ADJ_CFG);
            Action3 = new DeviceDataSource<Integer>(0, this, "Action3", DeviceSettingSection.ADJ_CFG);
            Action4 = new DeviceDataSource<Integer>(0, this, "Action4", DeviceSettingSection.ADJ_CFG);
            Action5 = new DeviceDataSource<Integer>(0, this, "Action5", DeviceSettingSection.ADJ_CFG);
        }
    }

    /**
     * One analog slot: source channel, parameter id and a min and max value, all with ADJ_CFG as the
     * trailing argument.
     */
    public class AnalogType extends DataSourceContainer
    {
        public DeviceDataSource<Integer> SrcCh;
        public DeviceDataSource<Integer> ParamID;
        public DeviceDataSource<Integer> MinVal;
        public DeviceDataSource<Integer> MaxVal;

        /**
         * Created fifteen times by the Profile constructor, with names `AnalogType[0]` to
         * `AnalogType[14]`. `MinVal` and `MaxVal` are both Integer and start at 0, with no
         * ordering enforced between them.
         */
        public AnalogType(IDataSourceContainer parent, String name)
        {
            super(parent, name);

            SrcCh = new DeviceDataSource<Integer>(0, this, "SrcCh", DeviceSettingSection.ADJ_CFG);
            ParamID = new DeviceDataSource<Integer>(0, this, "ParamID", DeviceSettingSection.ADJ_CFG);
            MinVal = new DeviceDataSource<Integer>(0, this, "MinVal", DeviceSettingSection.ADJ_CFG);
            MaxVal = new DeviceDataSource<Integer>(0, this, "MaxVal", DeviceSettingSection.ADJ_CFG);
        }
    }
}
