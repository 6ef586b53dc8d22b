/*
 * Holds one control command as three per-axis records of mode, speed and angle, with toString
 * giving a tab-separated one-line text form.
 */
package ru.lanriza.basecambgc32.protocol;

public class ControlCmd {
    public AxisControlData Roll = new AxisControlData();
    public AxisControlData Pitch = new AxisControlData();
    public AxisControlData Yaw = new AxisControlData();

    /**
     * Inner, not static, so each instance is tied to an enclosing ControlCmd.
     */
    public class AxisControlData {
        public int Mode;
        public int Speed;
        public int Angle;

        @Override
        public String toString()
        {
            return "M/S/A=" +Mode +"\t/" + Speed + "/\t"+ Angle;
        }

    }

    @Override
    public String toString()
    {
        return "ControlCmd [Roll("+Roll.toString()+"), \t" +
                        "Pitch("+Pitch.toString()+"), \t" +
                        "Yaw("+Yaw.toString()+")]";
    }
}
