/*
 * Inflates each layout named in LAYOUTS from the app's resources and checks that every listed id
 * resolves to a view of the listed class. Each row gives the layout name first, then entries of
 * the form "Class:ids". The ids are separated by spaces and may contain brace groups, which
 * expand() multiplies out into full id names. A class name without a dot is looked up in
 * android.view (View, ViewGroup) or android.widget, and a name with a dot is used as written. One
 * activity built by Robolectric supplies the context, resources and package name for every lookup.
 */
package ru.lanriza.basecambgc32.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Every layout the code names inflates and holds each id the code looks up, as the class the code
 * casts it to. "." stands for the layout's root.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /**
     * Prefix for the app's own widget classes. Because it contains dots, entries built with it
     * skip the android package lookup below.
     */
    private static final String W = "ru.lanriza.basecambgc32.widget.";
    /**
     * Brace group spliced into id names: "tb" + XYZ + "Invert" expands to tbRollInvert,
     * tbPitchInvert and tbYawInvert.
     */
    private static final String XYZ = "{Roll,Pitch,Yaw}";

    /**
     * Rows are checked in order, and the first failure ends the test. A row with only a name, such
     * as menu_frame_two, only has to exist and inflate. Groups multiply: "et" + XYZ +
     * "{Freq,Width,Gain}{1,2,3}" yields 3 x 3 x 3 = 27 ids, from etRollFreq1 to etYawGain3.
     */
    private static final String[][] LAYOUTS = {
            {"activity_main", W + "CustomViewPager:pager", "TableLayout:keyboard", "View:main_screen",
                    "TextView:board_version firmware_version", "Button:btnConnect",
                    "View:btn_toggle_menu_main btn_toggle_monitors_main", W + "MainImageButton:btn_control btn_monitoring"
                    + " btn_favourites btn_settings_hw btn_settings_stab btn_service btn_settings_follow btn_rc_control"
                    + " btn_adjustable_vars btn_profiles btn_virtual_channels btn_settings btn_about"},
            {"menu_frame", "View:menu_frame"},
            {"menu_frame_right", "View:menu_frame_right"},
            {"menu_frame_two"},
            {"menu_left_full", W + "CheckableTextView:tbConnect tvMenu tvDashboard", "TextView:tvFavorites"},
            {"pager_content", "RelativeLayout:.", "LinearLayout:llSections", "ScrollView:svMain", "TextView:tvTitle",
                    "View:btn_toggle_menu btn_toggle_monitors btn_nav_prev btn_nav_next btn_refresh"},
            {"activity_dialog", "ListView:listView"},
            {"checked_text_view", "TextView:."},
            {"widget_seekbarex", "TextView:tv_name tv_value", "Button:btn_minus btn_plus", "SeekBar:sb_value_vc"},
            {"f_main_button", "ImageView:main_button_image", "TextView:main_button_text"},
            {"f_about", "TextView:tvAppVersion tvBoardVersion tvFirmwareVersion"},
            {"f_hs_motor_configuration", "EditText:{roll,pitch,yaw}Poles", "ToggleButton:tb" + XYZ + "Invert",
                    W + "WellSpinner:sp" + XYZ + "Out wsPwmFreq"},
            {"f_hs_order_of_axes", W + "WellSpinner:wsOrderOfAxes"},
            {"f_hs_motor_power", "EditText:{roll,pitch,yaw}Power{,Plus}"},
            {"f_hs_magnetic_linkage_of_motor", "EditText:etMagneticLinkageOfMotor" + XYZ},
            {"f_hs_main_imu_sensor", W + "WellSpinner:spAxisTop spAxisRight"},
            {"f_hs_frame_imu_sensor", W + "WellSpinner:spSensorPosition spAxisTop spAxisRight",
                    "ToggleButton:tbSwapFrameAndMain tbEstimate tbGyroAsFF", "EditText:etLPFFreqHZ"},
            {"f_hs_calibrate_imu", "Button:btnCalibAcc btnCalibFrameAcc btnCalibGyro"},
            {"f_hs_imu_sensor_settings", "ToggleButton:tbSkipGyroCalibrationAtStartup tbAccCompens",
                    "EditText:etGyroTrust etACCLowPassFilter etGyroDeadband"},
            {"f_hs_serial_connection", W + "WellSpinner:spSerialSpeed", "ToggleButton:tbSwapRCSerialUart tbEnableUART2"},
            {"f_hs_misc_settings", "ToggleButton:tbI2CHighSpeed tbEmergencyStop"},
            {"f_ss_pid_controller", "EditText:{roll,pitch,yaw}{P,I,D}"},
            {"f_ss_adaptive_pid_gains", "ToggleButton:tb" + XYZ + "Adapt",
                    "EditText:etRMSerrorThreshold etAttenuationRate etRecoveryFactor"},
            {"f_ss_additional_pid_gains", "EditText:{roll,pitch,yaw}{P,M}"},
            {"f_ss_notch_filters", "EditText:et" + XYZ + "{Freq,Width,Gain}{1,2,3}", "ToggleButton:tb" + XYZ + "Enabled{1,2,3}"},
            {"f_ss_low_pass_filters", "EditText:et" + XYZ + "Freq", "ToggleButton:tb" + XYZ + "Enable"},
            {"f_ss_dterm_lpf", "EditText:dTermLPF" + XYZ},
            {"f_s_startup", "ToggleButton:tbRemeberLastUsedProfile"},
            {"f_s_auto_detection", "ToggleButton:tbUpsideDownAuto tbBreifcaseAutoDetection tbUpsideDownAutoRotate"},
            {"f_s_external_fc_gain", "EditText:etExtFCRoll etExtFCPitch"},
            {"f_menu_button", W + "WellSpinner:sp1click sp{2,3,4,5}clicks spLongClick"},
            {"f_s_battery_sensor", "ToggleButton:tb{Alarm,Motors,Compensate}Level", "EditText:et{Alarm,Motors,Compensate}Level",
                    W + "WellSpinner:spDefault"},
            {"f_s_buzzer", "ToggleButton:tbCmdConfirmation tbCalibration tbErrors tbAlarms tbBeepWithMotors tbBlinkProfileNumber",
                    "EditText:etVolume"},
            {"f_s_mavlink_channel", W + "TitleView:header_title", W + "WellSpinner:wsSerialPort wsPortSettings",
                    "EditText:etSystemID etComponentID", "ToggleButton:tbSendHeartBeat tbDebug tbQueryRCData"},
            {"f_fc_follow_enable_by_axis", "ToggleButton:tbDisabled tbFollowFC tbFollowPitchAndRoll tbFollowYaw",
                    "EditText:etFlightCtrlRoll etFlightCtrlPitch etFollowRollStart etFollowRollMix"},
            {"f_fc_basic_settings", "EditText:etCurveDeadband etExpoCurve etFollowRateInsideDeadband et" + XYZ + "{Offset,Speed,Lpf}",
                    "ViewGroup:llExpoCurve2", "Button:btnAutoOffset"},
            {"f_fc_advanced_settings", "ToggleButton:tbUseFrameIMU tbOffsetCorrection"},
            {"f_rc_input_mapping", W + "WellSpinner:spRCRollPinMode spRC{Roll,Pitch,Yaw,Cmd,FCRoll,FCPitch} spSpektrumData"},
            {"f_rc_command_assignment", W + "WellSpinner:spCmdA{Low,Mid,High}"},
            {"f_rc_mix_channels", W + "WellSpinner:spMixRoll spMixPitch", "EditText:etRollMixValue etPitchMixValue"},
            {"f_rc_control_mode", W + "WellSpinner:sp" + XYZ + "Mode", "ToggleButton:tb" + XYZ + "Invert"},
            {"f_rc_settings", "EditText:et" + XYZ + "{Speed,LPF,MinAngle,MaxAngle,InitAngle} etDdbndArndCntr etExpoCurve",
                    "ViewGroup:llExpoCurve"},
            {"f_rc_limit_acceleration", "EditText:tvLimitValue" + XYZ},
            {"f_rc_sub_trim", "EditText:et" + XYZ + "Trim"},
            {"f_rc_pwm_bypass", W + "WellSpinner:spServo{1,2,3,4}", "EditText:etPwmRate"},
            {"f_rc_analog_joystick", "ToggleButton:tb_adc{1,2,3}"},
            {"f_av_trigger_type", W + "WellSpinner:spSlotToEdit spSignalSource spAction{1,2,3,4,5}",
                    "TextView:spCurrentAction tvValue", "ProgressBar:pbValue"},
            {"f_av_analog_type", W + "WellSpinner:spSlotToEdit spSignalSource spParameterToAdjust", W + "SeekBarEx:sbMin sbMax",
                    "TextView:tvCurrentValue tvValue", "ProgressBar:pbValue"},
            {"f_profile", "TextView:tvProfileName{1,2,3,4,5}", "ImageButton:btnProfileEdit{1,2,3,4,5}", "View:btnSaveProfile"},
            {"d_edit_profile_name", "EditText:et_profile_name", "Button:btn_ok btn_cancel"},
            {"f_vc_virtual_channels", "LinearLayout:ll_chennels_container", "Button:btn_add_channel btn_start_editing btn_end_editing",
                    "View:ll_in_edit_mode ll_not_edit_mode", "com.woxthebox.draglistview.DragListView:dlv_channel_list"},
            {"f_virtual_channel", "TextView:tv_channel_name", "ImageView:btn_channel_remove btn_settings btn_channel_move",
                    W + "SeekBarEx:sb_value"},
            {"d_edit_channel_property", "EditText:et_name et_minimum_value et_maximum_value", W + "WellSpinner:ws_channel_number",
                    "View:btn_save"},
            {"f_s_ui_settings", W + "WellSpinner:spLanguage spViewLevel"},
            {"f_s_main_settings", "RadioGroup:rg_connection_type", "RadioButton:rb_use_bluetooth rb_use_tcp",
                    "TextView:textDeviceName", "ToggleButton:tbPreventAutoLock tbAutoConnect", "EditText:etFrameRate"},
            {"f_s_tcp_settings", "EditText:etIP{1,2,3,4} etPort"},
            {"f_c_control_screen", W + "RadioButtonEx:rbProfile{1,2,3,4,5}", "ToggleButton:tbJoistickMode tbFollowMode tbMotors",
                    W + "MSFSeekBar:seekBarYaw", W + "MSFJoystck:joystick",
                    "Button:btnSB{Left,Right} btn{Down,Up,Left,Right} settingsBtn",
                    "TextView:{top,y,x}AxesNameWithValue tvBatteryLevel tvBatteryVoltage", "View:llBattery", "ProgressBar:pbBattery"},
            {"f_cmd_settings", W + "WellSpinner:spAxis" + XYZ + " spLPF spRepeatSelect",
                    "ToggleButton:tb{SpeedMode,Reverse,FD}" + XYZ},
            {"f_m_monitoring", "RelativeLayout:rlGraphContainer", "LinearLayout:ll_rt_graph",
                    "ToggleButton:tb{Acc,Gyro}{X,Y,Z} tbErr" + XYZ, W + "WellTextView:tv{Acc,Gyro}{X,Y,Z} tvErr" + XYZ,
                    W + "RCDataView:bvRc{Roll,Pitch,Yaw,Cmd} bvExtFc{Roll,Pitch}", "EditText:etFramerate",
                    "Button:btnPause btnZoom{In,Out}{Bot,Left}"},
    };

    @Test
    public void everyLayoutHoldsItsIdsWithTheirViewClasses() throws Exception {
        // setup() runs the activity through create, start and resume, so it can serve as the
        // inflation context and resource source.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String pkg = activity.getPackageName();
        for (String[] layout : LAYOUTS) {
            // getIdentifier returns 0 for an unknown layout name. The assertion message carries
            // that name.
            int layoutId = activity.getResources().getIdentifier(layout[0], "layout", pkg);
            assertTrue(layout[0], layoutId != 0);
            // The throwaway FrameLayout parent lets inflate build the root's layout params from
            // the XML. attachToRoot false returns the layout's own root, which "." and
            // findViewById below rely on.
            ViewGroup parent = new FrameLayout(activity);
            View root = LayoutInflater.from(activity).inflate(layoutId, parent, false);
            for (int i = 1; i < layout.length; i++) {
                // Index 0 is the class and index 1 is the id list. An entry without a colon would
                // fail on classAndIds[1].
                String[] classAndIds = layout[i].split(":");
                // Examples: "TextView" becomes android.widget.TextView and "ViewGroup" becomes
                // android.view.ViewGroup. W + "WellSpinner" and the draglistview class are kept
                // whole.
                String className = classAndIds[0].contains(".") ? classAndIds[0]
                        : (classAndIds[0].equals("View") || classAndIds[0].equals("ViewGroup") ? "android.view." : "android.widget.")
                        + classAndIds[0];
                // A misspelled class name throws ClassNotFoundException, which the test declares
                // and so fails on.
                Class<?> viewClass = Class.forName(className);
                // Ids are checked in the order expand() returns them.
                for (String idName : expand(classAndIds[1])) {
                    // findViewById searches the root and its descendants by resource id. "." is
                    // special-cased so that entry checks the root itself.
                    View view = idName.equals(".") ? root
                            : root.findViewById(activity.getResources().getIdentifier(idName, "id", pkg));
                    // The layout/id message names the exact entry that is missing.
                    assertNotNull(layout[0] + "/" + idName, view);
                    // isInstance also accepts subclasses, so a layout may use a more specific view
                    // than listed. The message reports the class actually found.
                    assertTrue(layout[0] + "/" + idName + " is " + view.getClass().getName(), viewClass.isInstance(view));
                }
            }
        }
    }

    /** Splits on spaces and expands each {a,b} group, e.g. "x{1,2}" gives x1 and x2. */
    private static List<String> expand(String names) {
        // Only the first brace group of a name is expanded here. Each result is fed back in, so
        // later groups expand on the next pass. "{roll,pitch,yaw}Power{,Plus}" gives rollPower,
        // rollPowerPlus, pitchPower, pitchPowerPlus, yawPower and yawPowerPlus, with the left
        // group changing slowest.
        List<String> result = new ArrayList<String>();
        // Names must be separated by single spaces. A doubled space puts an empty name into the
        // list.
        for (String name : names.split(" ")) {
            int open = name.indexOf('{');
            // A name without braces passes through unchanged.
            if (open < 0) {
                result.add(name);
                continue;
            }
            // The first '}' after the '{' closes the group, so groups cannot nest. A missing '}'
            // gives -1 and makes substring throw.
            int close = name.indexOf('}', open);
            // The -1 limit keeps empty parts, so "{,Plus}" yields both the bare name and the
            // suffixed one. Without it a trailing empty option such as "{Plus,}" would be dropped.
            for (String part : name.substring(open + 1, close).split(",", -1)) {
                // The name is rebuilt as prefix + option + rest and expanded again so any groups
                // to its right are handled.
                result.addAll(expand(name.substring(0, open) + part + name.substring(close + 1)));
            }
        }
        return result;
    }
}
