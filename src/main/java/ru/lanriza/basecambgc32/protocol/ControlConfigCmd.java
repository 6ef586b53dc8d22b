/*
 * Plain mutable holder for one control configuration: a timeout, five priority values, three
 * groups of per-axis values for angle, speed and RC input, and one expo rate. Every setter stores
 * its argument unchanged and every getter returns the stored value, with no range checks or
 * conversion, so any limits must be enforced by whatever fills or reads this object. All fields
 * start at 0.
 */
package ru.lanriza.basecambgc32.protocol;

public class ControlConfigCmd {

    /**
     * Kept as given; the name alone marks it as milliseconds, and nothing here converts it.
     */
    private int timeoutms;
    /**
     * Four numbered channel priorities plus thisChPriority; the class does not compare or validate
     * them against each other.
     */
    private int ch1Priority;
    private int ch2Priority;
    private int ch3Priority;
    private int ch4Priority;
    private int thisChPriority;

    /**
     * Angle values per axis, in roll, pitch, yaw order; the speed and RC groups below follow the
     * same order.
     */
    private int rollAngleLPF;
    private int pitchAngleLPF;
    private int yawAngleLPF;

    private int rollSpeedLPF;
    private int pitchSpeedLPF;
    private int yawSpeedLPF;

    private int rollRCLPF;
    private int pitchRCLPF;
    private int yawRCLPF;

    /**
     * A single value shared by all axes, unlike the three per-axis groups above.
     */
    private int rcExpoRate;




    /**
     * The getters and setters below map one-to-one onto the fields, with no side effects.
     */
    public int getTimeoutms() {
        return timeoutms;
    }
    public void setTimeoutms(int timeoutms) {
        this.timeoutms = timeoutms;
    }
    public int getCh1Priority() {
        return ch1Priority;
    }
    public void setCh1Priority(int ch1Priority) {
        this.ch1Priority = ch1Priority;
    }
    public int getCh2Priority() {
        return ch2Priority;
    }
    public void setCh2Priority(int ch2Priority) {
        this.ch2Priority = ch2Priority;
    }
    public int getCh3Priority() {
        return ch3Priority;
    }
    public void setCh3Priority(int ch3Priority) {
        this.ch3Priority = ch3Priority;
    }
    public int getCh4Priority() {
        return ch4Priority;
    }
    public void setCh4Priority(int ch4Priority) {
        this.ch4Priority = ch4Priority;
    }
    public int getThisChPriority() {
        return thisChPriority;
    }
    public void setThisChPriority(int thisChPriority) {
        this.thisChPriority = thisChPriority;
    }
    public int getRollAngleLPF() {
        return rollAngleLPF;
    }
    public void setRollAngleLPF(int rollAngleLPF) {
        this.rollAngleLPF = rollAngleLPF;
    }
    public int getPitchAngleLPF() {
        return pitchAngleLPF;
    }
    public void setPitchAngleLPF(int pitchAngleLPF) {
        this.pitchAngleLPF = pitchAngleLPF;
    }
    public int getYawAngleLPF() {
        return yawAngleLPF;
    }
    public void setYawAngleLPF(int yawAngleLPF) {
        this.yawAngleLPF = yawAngleLPF;
    }
    public int getRollSpeedLPF() {
        return rollSpeedLPF;
    }
    public void setRollSpeedLPF(int rollSpeedLPF) {
        this.rollSpeedLPF = rollSpeedLPF;
    }
    public int getPitchSpeedLPF() {
        return pitchSpeedLPF;
    }
    public void setPitchSpeedLPF(int pitchSpeedLPF) {
        this.pitchSpeedLPF = pitchSpeedLPF;
    }
    public int getYawSpeedLPF() {
        return yawSpeedLPF;
    }
    public void setYawSpeedLPF(int yawSpeedLPF) {
        this.yawSpeedLPF = yawSpeedLPF;
    }
    public int getRollRCLPF() {
        return rollRCLPF;
    }
    public void setRollRCLPF(int rollRCLPF) {
        this.rollRCLPF = rollRCLPF;
    }
    public int getPitchRCLPF() {
        return pitchRCLPF;
    }
    public void setPitchRCLPF(int pitchRCLPF) {
        this.pitchRCLPF = pitchRCLPF;
    }
    public int getYawRCLPF() {
        return yawRCLPF;
    }
    public void setYawRCLPF(int yawRCLPF) {
        this.yawRCLPF = yawRCLPF;
    }
    public int getRcExpoRate() {
        return rcExpoRate;
    }
    public void setRcExpoRate(int rcExpoRate) {
        this.rcExpoRate = rcExpoRate;
    }


}
