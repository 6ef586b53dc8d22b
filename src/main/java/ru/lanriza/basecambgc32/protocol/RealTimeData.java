/*
 * Snapshot of real-time device state: three EulerAngleRT records for roll, pitch and yaw plus
 * several whole-device integers. It is a plain mutable holder with no validation, and
 * MyApplication keeps the current snapshot, replacing it only with non-null instances. Getters
 * return the live objects, so a caller changing fields through getRoll() changes this snapshot
 * itself, not a copy.
 */
package ru.lanriza.basecambgc32.protocol;

public class RealTimeData {

    /**
     * Per-axis record of integer readings and float angles; as an inner class, a new instance
     * needs an enclosing RealTimeData, as in data.new EulerAngleRT().
     */
    public class EulerAngleRT {
        private int acc;
        private int gyro;
        private int rc;
        private int extFc;
        private float angle;
        private float rcAngle;

        private float frameAngle;
        private float motorAngle;
        private int power;


        /**
         * Each getter and setter below reads or writes one field with no conversion; the int and
         * float fields start at 0.
         */
        public int getAcc() {
            return acc;
        }

        public void setAcc(int acc) {
            this.acc = acc;
        }

        public int getGyro() {
            return gyro;
        }

        public void setGyro(int gyro) {
            this.gyro = gyro;
        }

        public int getRc() {
            return rc;
        }

        public void setRc(int rc) {
            this.rc = rc;
        }

        public int getExtFc() {
            return extFc;
        }

        public void setExtFc(int extFc) {
            this.extFc = extFc;
        }

        public float getAngle() {
            return angle;
        }

        public void setAngle(float angle) {
            this.angle = angle;
        }

        public float getRcAngle() {
            return rcAngle;
        }

        public void setRcAngle(float rcAngle) {
            this.rcAngle = rcAngle;
        }

        public float getFrameAngle() {
            return frameAngle;
        }

        public void setFrameAngle(float frameAngle) {
            this.frameAngle = frameAngle;
        }

        public float getMotorAngle() {
            return motorAngle;
        }

        public void setMotorAngle(float motorAngle) {
            this.motorAngle = motorAngle;
        }

        public int getPower() {
            return power;
        }

        public void setPower(int power) {
            this.power = power;
        }
    }

    /**
     * Each axis starts with its own all-zero record, so getRoll, getPitch and getYaw return
     * non-null until a setter is given null.
     */
    private EulerAngleRT roll = new EulerAngleRT();
    private EulerAngleRT pitch = new EulerAngleRT();
    private EulerAngleRT yaw = new EulerAngleRT();

    /**
     * Four raw integers stored exactly as set; nothing here gives them meaning.
     */
    private int debug1;
    private int debug2;
    private int debug3;
    private int debug4;

    /**
     * Whole-device values, each defaulting to 0 and stored as given.
     */
    private int rcCmd;
    private int cycleTime;
    private int i2cErrorCount;
    private int errorCode;

    private int batLevel;

    private int otherFlags;
    private int curProfile;
    /**
     * Starts at IMU_TYPE_MAIN (1), not 0, while all other fields start at 0.
     */
    private int curImu = SProtocol.IMU_TYPE_MAIN;

    public EulerAngleRT getRoll() {
        return roll;
    }

    /**
     * Replaces the record by reference, so the caller's object becomes the one later reads return;
     * null is accepted.
     */
    public void setRoll(EulerAngleRT roll) {
        this.roll = roll;
    }

    public EulerAngleRT getPitch() {
        return pitch;
    }

    public void setPitch(EulerAngleRT pitch) {
        this.pitch = pitch;
    }

    public EulerAngleRT getYaw() {
        return yaw;
    }

    public void setYaw(EulerAngleRT yaw) {
        this.yaw = yaw;
    }

    public int getDebug1() {
        return debug1;
    }

    public void setDebug1(int debug1) {
        this.debug1 = debug1;
    }

    public int getDebug2() {
        return debug2;
    }

    public void setDebug2(int debug2) {
        this.debug2 = debug2;
    }

    public int getDebug3() {
        return debug3;
    }

    public void setDebug3(int debug3) {
        this.debug3 = debug3;
    }

    public int getDebug4() {
        return debug4;
    }

    public void setDebug4(int debug4) {
        this.debug4 = debug4;
    }

    public int getRcCmd() {
        return rcCmd;
    }

    public void setRcCmd(int rcCmd) {
        this.rcCmd = rcCmd;
    }

    public int getCycleTime() {
        return cycleTime;
    }

    public void setCycleTime(int cycleTime) {
        this.cycleTime = cycleTime;
    }

    public int getI2cErrorCount() {
        return i2cErrorCount;
    }

    public void setI2cErrorCount(int i2cErrorCount) {
        this.i2cErrorCount = i2cErrorCount;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getBatLevel() {
        return batLevel;
    }

    public void setBatLevel(int batLevel) {
        this.batLevel = batLevel;
    }

    public int getOtherFlags() {
        return otherFlags;
    }

    public void setOtherFlags(int otherFlags) {
        this.otherFlags = otherFlags;
    }

    public int getCurProfile() {
        return curProfile;
    }

    public void setCurProfile(int curProfile) {
        this.curProfile = curProfile;
    }

    /**
     * Returns SProtocol.IMU_TYPE_MAIN until setCurImu is called.
     */
    public int getCurImu() {
        return curImu;
    }

    public void setCurImu(int curImu) {
        this.curImu = curImu;
    }

}
