/*
 * Serializable record of one virtual channel: its name, zero-based number, value range and current
 * value, with new instances defaulting to range -500 to 500.
 */
package ru.lanriza.basecambgc32.ui.sections;

import java.io.Serializable;

public class VirtualChannel implements Serializable {
    public String Name;
    public int ChannelNumber; //from 0 to 31
    public int MinValue;
    public int MaxValue;
    public int Value;

    public VirtualChannel() {
        Name = "new channel name";
        ChannelNumber = 0;
        MinValue = -500;
        MaxValue = 500;
        Value = 0;
    }
}
