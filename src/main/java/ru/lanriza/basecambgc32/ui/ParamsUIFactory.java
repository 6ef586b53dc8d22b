/*
 * Builds the option lists of the settings UI, each as an ArrayList of Dict entries pairing an
 * integer code with a display label, the same form that WellSpinner.getListOfString returns. Codes
 * come from SProtocol constants, from this class's battery constants, from loop counters or from
 * the variablesDef table. Labels come either from string resources read through the given Context
 * or from literal text. Every method except getResourceList builds a new list on each call, so
 * callers may modify what they get. The only shared state is variablesDef, built once when the
 * class initializes and read by getVariableList.
 */
package ru.lanriza.basecambgc32.ui;

import android.content.Context;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.utils.Dict;
import ru.lanriza.basecambgc32.widget.WellSpinner;

public class ParamsUIFactory {
    /**
     * Battery type codes, the keys of the list built by getDefaultBattaryList.
     */
    public static final int BATTERY_NONE  = 0;

    /**
     * LiPo codes run 1 to 5 for 2 to 6 cells, so the cell count is code + 1, while LiFe codes run
     * 6 to 11 for 2 to 7 cells, so the count is code - 4; for example BATTERY_LIFE_S7 = 11 gives
     * 11 - 4 = 7.
     */
    public static final int BATTERY_LIPO_S2 = 1;
    public static final int BATTERY_LIPO_S3 = 2;
    public static final int BATTERY_LIPO_S4 = 3;
    public static final int BATTERY_LIPO_S5 = 4;
    public static final int BATTERY_LIPO_S6 = 5;
    public static final int BATTERY_LIFE_S2 = 6;
    public static final int BATTERY_LIFE_S3 = 7;
    public static final int BATTERY_LIFE_S4 = 8;
    public static final int BATTERY_LIFE_S5 = 9;
    public static final int BATTERY_LIFE_S6 = 10;
    public static final int BATTERY_LIFE_S7 = 11;

    public static final int BOARD_VER_3 = 0x1e;

    /**
     * Builds 34 entries, each keyed by an SProtocol MENU_CMD constant with a localized label. List
     * position and key are independent, so a caller that stores the selection must store the Dict
     * key, not the index. Adding a command means adding one line here in the place it should
     * appear in the list.
     */
    public static ArrayList<Dict> getCmdList(Context cx){
        ArrayList<Dict> list = new ArrayList<Dict>();

        // The "no action" entry comes first, so position 0 is always the do-nothing choice.
        list.add(new Dict(SProtocol.MENU_CMD_NO, cx.getString(R.string.no_action)));

        list.add(new Dict(SProtocol.MENU_CMD_PROFILE1, cx.getString(R.string.use_profile_1)));
        list.add(new Dict(SProtocol.MENU_CMD_PROFILE2, cx.getString(R.string.use_profile_2)));
        list.add(new Dict(SProtocol.MENU_CMD_PROFILE3, cx.getString(R.string.use_profile_3)));
        list.add(new Dict(SProtocol.MENU_CMD_PROFILE4, cx.getString(R.string.use_profile_4)));
        list.add(new Dict(SProtocol.MENU_CMD_PROFILE5, cx.getString(R.string.use_profile_5)));

        list.add(new Dict(SProtocol.MENU_CMD_CALIB_ACC, cx.getString(R.string.calibrate_acc)));
        list.add(new Dict(SProtocol.MENU_CMD_CALIB_GYRO, cx.getString(R.string.calibrate_gyro)));

        list.add(new Dict(SProtocol.MENU_CMD_SWAP_PITCH_ROLL, cx.getString(R.string.swap_rc_pitch_roll)));
        list.add(new Dict(SProtocol.MENU_CMD_SWAP_YAW_ROLL, cx.getString(R.string.swap_rc_yaw_roll)));
        list.add(new Dict(SProtocol.MENU_CMD_SET_ANGLE, cx.getString(R.string.set_tilt_angles)));
        list.add(new Dict(SProtocol.MENU_CMD_RESET, cx.getString(R.string.reset_controller)));
        list.add(new Dict(SProtocol.MENU_CMD_MOTOR_TOGGLE, cx.getString(R.string.menu_cmd_motors_toggle)));
        list.add(new Dict(SProtocol.MENU_CMD_MOTOR_ON, cx.getString(R.string.menu_cmd_motors_on)));
        list.add(new Dict(SProtocol.MENU_CMD_MOTOR_OFF, cx.getString(R.string.menu_cmd_motors_off)));
        list.add(new Dict(SProtocol.MENU_CMD_FRAME_UPSIDE_DOWN, cx.getString(R.string.frame_upside_down)));

        list.add(new Dict(SProtocol.MENU_CMD_AUTO_PID, cx.getString(R.string.menu_cmd_auto_pid)));
        list.add(new Dict(SProtocol.MENU_CMD_LOOK_DOWN, cx.getString(R.string.menu_cmd_look_down)));
        list.add(new Dict(SProtocol.MENU_CMD_HOME_POSITION, cx.getString(R.string.menu_cmd_home_position)));
        list.add(new Dict(SProtocol.MENU_CMD_HOME_POSITION_SHORTEST, cx.getString(R.string.menu_cmd_home_position_shortest)));
        list.add(new Dict(SProtocol.MENU_CMD_LEVEL_ROLL_PITCH, cx.getString(R.string.menu_cmd_level_roll_pitch)));
        list.add(new Dict(SProtocol.MENU_CMD_CENTER_YAW, cx.getString(R.string.menu_cmd_center_yaw)));
        list.add(new Dict(SProtocol.MENU_CMD_CENTER_YAW_SHORTEST, cx.getString(R.string.menu_cmd_center_yaw_shortest)));

        list.add(new Dict(SProtocol.MENU_CMD_RC_BIND, cx.getString(R.string.menu_cmd_rc_bind)));
        list.add(new Dict(SProtocol.MENU_CMD_CALIB_GYRO_TEMP, cx.getString(R.string.menu_cmd_calib_gyro_temp)));
        list.add(new Dict(SProtocol.MENU_CMD_CALIB_ACC_TEMP, cx.getString(R.string.menu_cmd_calib_acc_temp)));
        list.add(new Dict(SProtocol.MENU_CMD_BUTTON_PRESS, cx.getString(R.string.menu_cmd_button_press)));

        list.add(new Dict(SProtocol.MENU_CMD_RUN_SCRIPT1, cx.getString(R.string.menu_cmd_run_script1)));
        list.add(new Dict(SProtocol.MENU_CMD_RUN_SCRIPT2, cx.getString(R.string.menu_cmd_run_script2)));
        list.add(new Dict(SProtocol.MENU_CMD_RUN_SCRIPT3, cx.getString(R.string.menu_cmd_run_script3)));
        list.add(new Dict(SProtocol.MENU_CMD_RUN_SCRIPT4, cx.getString(R.string.menu_cmd_run_script4)));
        list.add(new Dict(SProtocol.MENU_CMD_RUN_SCRIPT5, cx.getString(R.string.menu_cmd_run_script5)));

        list.add(new Dict(SProtocol.MENU_CMD_CALIB_MAG, cx.getString(R.string.menu_cmd_calib_mag)));
        list.add(new Dict(SProtocol.MENU_CMD_UNTWIST_CABLES, cx.getString(R.string.menu_cmd_untwist_cables)));

        return list;
    }
    /**
     * Builds 71 entries: one "none" entry, five PWM inputs, three analog inputs, then 31 RC
     * virtual channels and 31 API virtual channels.
     */
    public static ArrayList<Dict> getRCMapList(Context cx){
        ArrayList<Dict> list = new ArrayList<Dict>();

        list.add(new Dict(SProtocol.INPUT_NO, cx.getString(R.string.none)));

        // These labels are fixed text rather than string resources, so they read the same in every
        // locale; only the "none" entry above is localized.
        list.add(new Dict(SProtocol.RC_INPUT_ROLL, "RC_ROLL - PWM"));
        list.add(new Dict(SProtocol.RC_INPUT_PITCH, "RC_PITCH - PWM"));
        list.add(new Dict(SProtocol.RC_INPUT_YAW, "RC_YAW - PWM"));
        list.add(new Dict(SProtocol.EXT_FC_INPUT_ROLL, "FC_ROLL - PWM"));
        list.add(new Dict(SProtocol.EXT_FC_INPUT_PITCH, "FC_PITCH - PWM"));

        list.add(new Dict(SProtocol.RC_INPUT_ADC1, "ADC1 - analog"));
        list.add(new Dict(SProtocol.RC_INPUT_ADC2, "ADC2 - analog"));
        list.add(new Dict(SProtocol.RC_INPUT_ADC3, "ADC3 - analog"));

        // Each key is the RC virtual-channel flag ORed with a channel number from 1 to 31; for
        // example i = 5 gives RC_INPUT_RC_VIRT_CH_BIT|5 labelled RC_VIRT_CH_5. The loop starts at
        // 1, so no key is the bare flag.
        for(int i = 1; i <= 31; ++i)
            list.add(new Dict((SProtocol.RC_INPUT_RC_VIRT_CH_BIT|i), "RC_VIRT_CH_" + i));

        // Same scheme with the API flag, giving keys from RC_INPUT_API_VIRT_CH_BIT|1 to
        // RC_INPUT_API_VIRT_CH_BIT|31.
        for(int i = 1; i <= 31; ++i)
            list.add(new Dict((SProtocol.RC_INPUT_API_VIRT_CH_BIT|i), "API_VIRT_CH_" + i));

        return list;
    }

    /**
     * Builds nine entries: auto detection first, then the eight DSM2 and DSMX frame choices, each
     * keyed by its SProtocol constant and labelled from a string resource.
     */
    public static ArrayList<Dict> getSpektrumDataList(Context cx){
        ArrayList<Dict> list = new ArrayList<Dict>();

        list.add(new Dict(SProtocol.AUTO_DETECTION, cx.getString(R.string.auto_detection)));
        list.add(new Dict(SProtocol.DSM2_11MS_10BIT, cx.getString(R.string.dsm2_11ms_10bit)));
        list.add(new Dict(SProtocol.DSM2_11MS_11BIT, cx.getString(R.string.dsm2_11ms_11bit)));
        list.add(new Dict(SProtocol.DSM2_22MS_10BIT, cx.getString(R.string.dsm2_22ms_10bit)));
        list.add(new Dict(SProtocol.DSM2_22MS_11BIT, cx.getString(R.string.dsm2_22ms_11bit)));
        list.add(new Dict(SProtocol.DSMX_11MS_10BIT, cx.getString(R.string.dsmx_11ms_10bit)));
        list.add(new Dict(SProtocol.DSMX_11MS_11BIT, cx.getString(R.string.dsmx_11ms_11bit)));
        list.add(new Dict(SProtocol.DSMX_22MS_10BIT, cx.getString(R.string.dsmx_22ms_10bit)));
        list.add(new Dict(SProtocol.DSMX_22MS_11BIT, cx.getString(R.string.dsmx_22ms_11bit)));

        return list;
    }

    /**
     * Builds 33 entries where the key equals the list position: 0 is "disabled" and 1 to 32 map to
     * VIRT_CH_1 to VIRT_CH_32. This range runs to 32, while getRCMapList stops at 31.
     */
    public static ArrayList<Dict> getServoChannelsList(){
        ArrayList<Dict> list = new ArrayList<Dict>();

        list.add(new Dict(0, "disabled"));
        for(int i = 1; i <= 32; ++i)
            list.add(new Dict(i, "VIRT_CH_" + i));

        return list;
    }

    /**
     * Builds five entries keyed by SProtocol RC_VIRT_MODE constants, labelled with fixed text that
     * is not localized.
     */
    public static ArrayList<Dict> getRCVirtModeList(){
        ArrayList<Dict> list = new ArrayList<Dict>();

        list.add(new Dict(SProtocol.RC_VIRT_MODE_NORMAL, "Normal"));
        list.add(new Dict(SProtocol.RC_VIRT_MODE_CPPM, "Sum-PPM"));
        list.add(new Dict(SProtocol.RC_VIRT_MODE_SBUS, "Futaba s-bus"));
        list.add(new Dict(SProtocol.RC_VIRT_MODE_SPEKTRUM, "Spektrum"));
        list.add(new Dict(SProtocol.RC_VIRT_MODE_API, "SBGC Serial API 2nd UART"));

        return list;
    }

    /**
     * The magnitude selects the axis (1 X, 2 Y, 3 Z) and a negative sign selects the inverted
     * direction, so -2 is labelled "-Y". There is no key 0, so a stored value of 0 matches no
     * entry.
     */
    public static ArrayList<Dict> getSensorAxisList(){
        ArrayList<Dict> list = new ArrayList<Dict>();

        list.add(new Dict(1, "X"));
        list.add(new Dict(2, "Y"));
        list.add(new Dict(3, "Z"));
        list.add(new Dict(-1, "-X"));
        list.add(new Dict(-2, "-Y"));
        list.add(new Dict(-3, "-Z"));

        return list;
    }

    /**
     * Reads the string array with resource id rsrcid through the Context's Resources; an id that
     * is not a string array makes getStringArray throw Resources.NotFoundException. The keys given
     * to each string are decided by WellSpinner.getListOfString, not here.
     */
    public static ArrayList<Dict> getResourceList(Context cx, int rsrcid){
        return WellSpinner.getListOfString(cx.getResources().getStringArray(rsrcid));
    }

    /**
     * Builds 12 entries whose keys are the BATTERY_ constants 0 to 11 in ascending order, so here
     * the list position equals the key. Only the "none" label is a localized resource.
     */
    public static ArrayList<Dict> getDefaultBattaryList(Context cx){
        ArrayList<Dict> list = new ArrayList<Dict>();

        list.add(new Dict(BATTERY_NONE, cx.getString(R.string.none)));
        list.add(new Dict(BATTERY_LIPO_S2, "2s LiPo"));
        list.add(new Dict(BATTERY_LIPO_S3, "3s LiPo"));
        list.add(new Dict(BATTERY_LIPO_S4, "4s LiPo"));
        list.add(new Dict(BATTERY_LIPO_S5, "5s LiPo"));
        list.add(new Dict(BATTERY_LIPO_S6, "6s LiPo"));
        list.add(new Dict(BATTERY_LIFE_S2, "2s LiFe"));
        list.add(new Dict(BATTERY_LIFE_S3, "3s LiFe"));
        list.add(new Dict(BATTERY_LIFE_S4, "4s LiFe"));
        list.add(new Dict(BATTERY_LIFE_S5, "5s LiFe"));
        list.add(new Dict(BATTERY_LIFE_S6, "6s LiFe"));
        list.add(new Dict(BATTERY_LIFE_S7, "7s LiFe"));

        return list;
    }

    /**
     * The labels pair each base key k from 0 to 5 with key k + 8 for the even-parity version of
     * the same rate, so bit 3 (value 8) tells the two apart; for example 57600 is 1 without parity
     * and 1 | 8 = 9 with even parity. Entries are ordered by rate with each parity pair adjacent,
     * not by key.
     */
    public static ArrayList<Dict> getMavLinkPortSettingsList(){
        ArrayList<Dict> list = new ArrayList<Dict>();

        list.add(new Dict(0, "115200, non parity"));
        list.add(new Dict(8, "115200, even parity"));
        list.add(new Dict(1, "57600, non parity"));
        list.add(new Dict(9, "57600, even parity"));
        list.add(new Dict(2, "38400, non parity"));
        list.add(new Dict(10, "38400, even parity"));
        list.add(new Dict(3, "19200, non parity"));
        list.add(new Dict(11, "19200, even parity"));
        list.add(new Dict(4, "9600, non parity"));
        list.add(new Dict(12, "9600, even parity"));
        list.add(new Dict(5, "226000, non parity"));
        list.add(new Dict(13, "226000, even parity"));

        return list;
    }

    /**
     * Table read by getVariableList, built once by the static initializer and shared by every
     * call. Each entry gives a name, numeric id, one of the VariableDefinition TYPE_ codes, and
     * the min and max bounds written beside it; for example RC_TRIM_ROLL is TYPE_1S bounded to
     * -127 to 127, and LPF_FREQ_ROLL is TYPE_2U bounded to 10 to 400.
     */
    private static VariableDefinition[] variablesDef = {
        new VariableDefinition("P_ROLL", 0, VariableDefinition.TYPE_1U, 0, 255), 
        new VariableDefinition("P_ROLL", 0, VariableDefinition.TYPE_1U, 0, 255), 
        new VariableDefinition("P_PITCH", 1, VariableDefinition.TYPE_1U, 0, 255), 
        new VariableDefinition("P_YAW", 2, VariableDefinition.TYPE_1U, 0, 255),
        new VariableDefinition("I_ROLL", 3, VariableDefinition.TYPE_1U, 0, 255),
        new VariableDefinition("I_PITCH", 4, VariableDefinition.TYPE_1U, 0, 255),
        new VariableDefinition("I_YAW", 5, VariableDefinition.TYPE_1U, 0, 255),
        new VariableDefinition("D_ROLL", 6, VariableDefinition.TYPE_1U, 0, 255),
        new VariableDefinition("D_PITCH", 7, VariableDefinition.TYPE_1U, 0, 255),
        new VariableDefinition("D_YAW", 8, VariableDefinition.TYPE_1U, 0, 255),
        new VariableDefinition("POWER_ROLL", 9, VariableDefinition.TYPE_1U, 0, 255),
        new VariableDefinition("POWER_PITCH", 10, VariableDefinition.TYPE_1U, 0, 255),
        new VariableDefinition("POWER_YAW", 11, VariableDefinition.TYPE_1U, 0, 255),
        new VariableDefinition("ACC_LIMITER", 12, VariableDefinition.TYPE_2S, 0, 1275),
        new VariableDefinition("FOLLOW_SPEED_ROLL", 13, VariableDefinition.TYPE_1U, 0, 255), 
        new VariableDefinition("FOLLOW_SPEED_PITCH", 14, VariableDefinition.TYPE_1U, 0, 255), 
        new VariableDefinition("FOLLOW_SPEED_YAW", 15, VariableDefinition.TYPE_1U, 0, 255),
        new VariableDefinition("FOLLOW_LPF_ROLL", 16, VariableDefinition.TYPE_1U, 0, 15),
        new VariableDefinition("FOLLOW_LPF_PITCH", 17, VariableDefinition.TYPE_1U, 0, 15),
        new VariableDefinition("FOLLOW_LPF_YAW", 18, VariableDefinition.TYPE_1U, 0, 15),
        new VariableDefinition("RC_SPEED_ROLL", 19, VariableDefinition.TYPE_1U, 0, 255),
        new VariableDefinition("RC_SPEED_PITCH", 20, VariableDefinition.TYPE_1U, 0, 255),
        new VariableDefinition("RC_SPEED_YAW", 21, VariableDefinition.TYPE_1U, 0, 255),
        new VariableDefinition("RC_LPF_ROLL", 22, VariableDefinition.TYPE_1U, 0, 15),
        new VariableDefinition("RC_LPF_PITCH", 23, VariableDefinition.TYPE_1U, 0, 15),
        new VariableDefinition("RC_LPF_YAW", 24, VariableDefinition.TYPE_1U, 0, 15),
        new VariableDefinition("RC_TRIM_ROLL", 25, VariableDefinition.TYPE_1S, -127, 127),
        new VariableDefinition("RC_TRIM_PITCH", 26, VariableDefinition.TYPE_1S, -127, 127),
        new VariableDefinition("RC_TRIM_YAW", 27, VariableDefinition.TYPE_1S, -127, 127),
        new VariableDefinition("RC_DEADBAND", 28, VariableDefinition.TYPE_1U, 0, 255),
        new VariableDefinition("RC_EXPO_RATE", 29, VariableDefinition.TYPE_1U, 0, 100),
        new VariableDefinition("FOLLOW_MODE", 30, VariableDefinition.TYPE_1U, 0, 2),
        new VariableDefinition("RC_FOLLOW_YAW", 31, VariableDefinition.TYPE_1U, 0, 1),
        new VariableDefinition("FOLLOW_DEADBAND", 32, VariableDefinition.TYPE_1U, 0, 255),
        new VariableDefinition("FOLLOW_EXPO_RATE", 33, VariableDefinition.TYPE_1U, 0, 100),
        new VariableDefinition("FOLLOW_ROLL_MIX_START", 34, VariableDefinition.TYPE_1U, 0, 90),
        new VariableDefinition("FOLLOW_ROLL_MIX_RANGE", 35, VariableDefinition.TYPE_1U, 0, 90),
        new VariableDefinition("GYRO_TRUST", 36, VariableDefinition.TYPE_1U, 0, 255),
        new VariableDefinition("FRAME_HEADING_ANGLE", 37, VariableDefinition.TYPE_2S, -1800, 1800),
        new VariableDefinition("GYRO_HEADING_CORRECTION", 38, VariableDefinition.TYPE_2S, -20000, 20000),
        new VariableDefinition("ACC_LIMITER_ROLL", 39, VariableDefinition.TYPE_2S, 0, 1275),
        new VariableDefinition("ACC_LIMITER_PITCH", 40, VariableDefinition.TYPE_2S, 0, 1275),
        new VariableDefinition("ACC_LIMITER_YAW", 41, VariableDefinition.TYPE_2S, 0, 1275),
        new VariableDefinition("PID_GAIN_ROLL", 42, VariableDefinition.TYPE_1U, 0, 255),
        new VariableDefinition("PID_GAIN_PITCH", 43, VariableDefinition.TYPE_1U, 0, 255),
        new VariableDefinition("PID_GAIN_YAW", 44, VariableDefinition.TYPE_1U, 0, 255),
        new VariableDefinition("LPF_FREQ_ROLL", 45, VariableDefinition.TYPE_2U, 10, 400),
        new VariableDefinition("LPF_FREQ_PITCH", 46, VariableDefinition.TYPE_2U, 10, 400),
        new VariableDefinition("LPF_FREQ_YAW", 47, VariableDefinition.TYPE_2U, 10, 400),
        new VariableDefinition("TIMELAPSE_TIME", 48, VariableDefinition.TYPE_2U, 1, 3600),
    };

    /**
     * Holder for one variablesDef entry. The fields are public and mutable, and the only values
     * they take in the code shown are those passed to the constructor. The class is private, so
     * only this factory can create or read these objects.
     */
    private static class VariableDefinition{
        /**
         * The four TYPE_ codes are the only values placed in the type field by the table above.
         */
        public static final int TYPE_1U = 0;
        public static final int TYPE_1S = 1;
        public static final int TYPE_2U = 2;
        public static final int TYPE_2S = 3;

        public String name = null;
        public int id = 0;
        public int type = 0;
        public int min = 0;
        public int max = 0;

        /**
         * Copies the five arguments into the fields as given, with no range or type checks;
         * nothing here verifies that min is at most max or that the type is one of the TYPE_
         * codes.
         */
        public VariableDefinition(String name, int id, int type, int min, int max){
            this.name = name;
            this.id = id;
            this.type = type;
            this.min = min;
            this.max = max;
        }


    }

    /**
     * Produces one Dict per element of variablesDef, in array order, keyed by the element's id and
     * labelled with its name. The type, min and max fields play no part in this list, so any range
     * checks must come from elsewhere.
     */
    public static ArrayList<Dict> getVariableList(Context cx){
        ArrayList<Dict> list = new ArrayList<Dict>();

        for(VariableDefinition d : variablesDef)
            list.add(new Dict(d.id, d.name));

        return list;
    }
}
