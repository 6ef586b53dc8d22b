/*
 * Holds named integer codes 0 and 100 to 500, in steps of 100, as constants in one class.
 */
package ru.lanriza.basecambgc32.protocol.common;

public class DeviceSettingSection {
    public static final int EXT = 100;
    public static final int EXT2 = 200;
    public static final int ADJ_CFG = 300;
    public static final int PROFILES = 400;
    public static final int CURRENT_PROFILE = 500;
    public static final int DEFAULT = 0;

}
