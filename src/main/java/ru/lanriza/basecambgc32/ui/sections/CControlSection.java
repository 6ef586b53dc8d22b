/*
 * Drives a gimbal from a phone screen by turning touch input and the phone's orientation into
 * control commands. The joystick and yaw seek bar feed one shared ControlCmd, whose axes are
 * picked through the Roll/Pitch/Yaw JoistickAxis settings, and it is sent at most every 300 ms
 * unless a stick returns to zero. In follow mode, orientation callbacks fill the same command with
 * target angles, sent at most every 50 ms, and a ControlConfigCmd carrying the profile LPF values
 * is resent every 3 s. The two modes exclude each other, and each mode switch first disables the
 * other mode, which sends MODE_NO_CONTROL, before enabling the new one. Profile radio buttons, the
 * motor toggle and the battery view mirror device state through data-source listeners and
 * realtime-data callbacks.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Calendar;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.ControlCmd;
import ru.lanriza.basecambgc32.protocol.ControlConfigCmd;
import ru.lanriza.basecambgc32.protocol.DeviceParams;
import ru.lanriza.basecambgc32.protocol.Profile;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;
import ru.lanriza.basecambgc32.service.SensorFusionEventListener;
import ru.lanriza.basecambgc32.settings.ControlSettings;
import ru.lanriza.basecambgc32.ui.MainActivity;
import ru.lanriza.basecambgc32.ui.OnRTDataUpdatedListener;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;
import ru.lanriza.basecambgc32.ui.sections.common.ClickController;
import ru.lanriza.basecambgc32.ui.sections.common.IntegerToBooleanDataSourceAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.ListEditController;
import ru.lanriza.basecambgc32.ui.sections.common.TextViewController;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.Dict;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.basecambgc32.widget.ISeekBar;
import ru.lanriza.basecambgc32.widget.MSFJoystck;
import ru.lanriza.basecambgc32.widget.MSFSeekBar;
import ru.lanriza.basecambgc32.widget.RadioButtonEx;
import ru.lanriza.basecambgc32.widget.WellSpinner;

/**
 * Implements both the realtime-data listener (motor toggle, battery) and the sensor-fusion
 * listener (follow-mode orientation), both registered at the end of initialize.
 */
public class CControlSection extends UISectionEx implements OnRTDataUpdatedListener, SensorFusionEventListener {
    /**
     * Preference key under which the LPF spinner's selected index is stored and read back in
     * initialize.
     */
    public static final String SP_LPF_VALUE = "SP_LPF_VALUE";

    /**
     * Блок: С.У.
     */
    private ViewGroup view;
    private RadioButtonEx[] rbProfiles;
    Button settingsBtn;

    private ToggleButton tbFollowMode;
    private ToggleButton tbJoistickMode;
    private ToggleButton tbMotors;
    private MainActivity mActivity;
    /**
     * Single command object shared by the RC and follow paths; each path writes Angle/Speed into
     * it, and sendControlCommand stamps one Mode on all three axes before sending.
     */
    private ControlCmd mControl;
    /**
     * Filter settings sent when follow mode starts and then resent from onOrientationChanged every
     * 3000 ms.
     */
    private ControlConfigCmd mControlConfig;
    /**
     * Created on first click only, then reused, because mSettingsView can belong to a single
     * parent and a second dialog would try to attach it again.
     */
    private AlertDialog settingsDialog;
    private View mSettingsView;
    private MSFSeekBar seekBar;
    private MSFJoystck joystck;
    private ControlSettings settings;
    private LowPassFilterSmoothing lpf;
    private WellSpinner spLPF;
    private WellSpinner spRepeatSelect;
    UIAxes topAxes;
    UIAxes yAxes;
    UIAxes xAxes;
    /**
     * Created at field initialization so the constructor can bind it to the view right after super
     * returns.
     */
    BatteryScreenController batteryScreenController = new BatteryScreenController();
    float[] lastRolls = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
    float[] lastPitch = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
    float[] lastYaws = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
    int currentLastIndex = 0;

    /**
     * Returns the root assigned in initialize, so it stays null until initialize has run.
     */
    public View getView() {
        return view;
    }

    /**
     * Depends on view having been set by initialize during super, since initBatteryView receives
     * getView().
     */
    public CControlSection(Context context, IFavoriteSessionListenter favoriteSessionListenter) {
        super(context, R.layout.f_c_control_screen, favoriteSessionListenter);
        batteryScreenController.initBatteryView(getView());
        batteryScreenController.show(true);
    }

    @Override
    protected void initialize(View v, final Context context) {
        view = (ViewGroup)v;
        mControl = new ControlCmd();
        rbProfiles = new RadioButtonEx[DeviceParams.MAX_PROFILES];
        mControlConfig = new ControlConfigCmd();
        mActivity = (MainActivity) context;
        lpf = new LowPassFilterSmoothing();
        lpf.setTimeConstant(0.3f);
        rbProfiles[0] = v.findViewById(R.id.rbProfile1);
        rbProfiles[1] = v.findViewById(R.id.rbProfile2);
        rbProfiles[2] = v.findViewById(R.id.rbProfile3);
        rbProfiles[3] = v.findViewById(R.id.rbProfile4);
        rbProfiles[4] = v.findViewById(R.id.rbProfile5);

        // Each radio button gets two controllers: one binds its label to the profile name data
        // source, the other switches the device to profile i on click.
        final DeviceParams deviceParams = MyApplication.getDeviceParams();
        for (int i = 0; i < DeviceParams.MAX_PROFILES; i++) {
            RegistryControl(new TextViewController(rbProfiles[i].getId(), deviceParams.ProfileNames[i]));
            RegistryControl(new ClickController(rbProfiles[i].getId(), new OnChangeProfileClick(i)));
        }

        // It also runs once now: a first read of profile 0 is no change of the default id 0.
        IDataSourceListener<Integer> marker = new IDataSourceListener<Integer>() {
            @Override
            public void onDataChanged(IDataSource<Integer> dataSource, Integer newValue) {
                // Ignores its arguments and rechecks every button against the current profile Id,
                // so calling it with nulls is enough to sync the initial state.
                for (int i = 0; i < rbProfiles.length; i++) {
                    DeviceParams deviceParams = MyApplication.getDeviceParams();
                    rbProfiles[i].setChecked(i == deviceParams.Profile.Id.get());
                }
            }
        };
        deviceParams.Profile.Id.addListener(marker);
        marker.onDataChanged(null, null);

        tbJoistickMode = v.findViewById(R.id.tbJoistickMode);
        tbFollowMode = v.findViewById(R.id.tbFollowMode);
        tbMotors = v.findViewById(R.id.tbMotors);

        // Sends the toggle's new checked state straight to the service; onRTDataUpdated later
        // overwrites the toggle from the device flags.
        tbMotors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceOperationService.turnMotors(tbMotors.isChecked());
            }
        });

        // Order matters: disableControlMode sends MODE_NO_CONTROL and disables command requests
        // before enableFollowMode re-enables them, so the device never holds both modes at once.
        tbFollowMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tbFollowMode.isChecked()) {
                    disableControlMode();
                    enableFollowMode();
                } else {
                    disableFollowMode();
                }
                updateJoistickState();
            }
        });
        // Mirror of the follow toggle: follow mode is turned off (angles and speeds zeroed,
        // MODE_NO_CONTROL sent) before enableControlMode sends the first MODE_RC command.
        tbJoistickMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tbJoistickMode.isChecked()) {
                    disableFollowMode();
                    enableControlMode();
                } else {
                    disableControlMode();
                }
                updateJoistickState();
            }
        });

        // Repeat mode used for follow-mode sends; it defaults to MODE_SPEED and must lie between 1
        // and 4 because the spinner index is controlMode - 1.
        controlMode = mActivity.getPreferences(Context.MODE_PRIVATE).getInt("CONTROL_MODE_VALUE", MODE_SPEED);


        seekBar = v.findViewById(R.id.seekBarYaw);
        // Yaw bar starts self-centering; updateState later sets autoHome from bit 0 of the mapped
        // axis RcMode.
        seekBar.setAutoHome(true);
        joystck = v.findViewById(R.id.joystick);
        // Binds each physical control to a logical RC axis id; the axis it drives is whichever of
        // Roll, Pitch or Yaw has that id in its JoistickAxis setting.
        topAxes = new UIAxes(RC_AXIS_TOP, seekBar, v, R.id.btnSBLeft, R.id.btnSBRight, R.id.topAxesNameWithValue);
        yAxes = new UIAxes(RC_AXIS_Y, joystck.getYSeekBar(), v, R.id.btnDown, R.id.btnUp, R.id.yAxesNameWithValue);
        xAxes = new UIAxes(RC_AXIS_X, joystck.getXSeekBar(), v, R.id.btnLeft, R.id.btnRight, R.id.xAxesNameWithValue);

        settings = MyApplication.Settings.Control;

        // In joystick mode a move is sent only past the deadband and, at most, once per 300 ms.
        // Example: with deadband 5, position 5 is dropped and 6 is sent; after a send at t=1000, a
        // move at t=1200 is dropped and one at t=1350 goes out.
        seekBar.setOnSeekBarListener(new MSFSeekBar.OnSeekBarListener() {
            @Override
            public void onSeekBarPositionChange(int position) {
                if (tbJoistickMode.isChecked()) {
                    boolean shouldSend;
                    boolean forceSend = false;
                    // Strictly greater, so a position equal to the deadband counts as inside it.
                    shouldSend = Math.abs(position) > MyApplication.getCurrentProfile().RcDeadband.get();
                    topAxes.updateTitle(position);
                    if (position == 0) {
                        // position vernul v centr - prihodit ostanovit
                        shouldSend = true;
                        forceSend = true;
                    }
                    if (shouldSend) {
                        ControlCmd.AxisControlData axisControlData = getControlAxis(RC_AXIS_TOP);
                        if (axisControlData != null) {
                            axisControlData.Angle = position;
                        }
                        // The throttle shares TimeInfo with the joystick and follow paths, so a
                        // send from any of them delays the others.
                        long throttleMillis = 300;
                        if (((Calendar.getInstance().getTimeInMillis() - TimeInfo) > throttleMillis) || forceSend) {
                            sendControlCommand(MODE_RC);
                            TimeInfo = Calendar.getInstance().getTimeInMillis();
                        } else return;
                    } else return;
                }
            }
        });

        // Same deadband and 300 ms throttle as the seek bar, but both stick axes are written into
        // mControl before one combined send.
        joystck.setOnJoystickListener(new MSFJoystck.OnJoystickListener() {
            @Override
            public void onJoystickPositionChange(int positionX, int positionY) {
                if (tbJoistickMode.isChecked()) {
                    boolean shouldSendX;
                    boolean shouldSendY;
                    boolean forceSend = false;
                    shouldSendX = Math.abs(positionX) >MyApplication.getCurrentProfile().RcDeadband.get();
                    shouldSendY = Math.abs(positionY) >MyApplication.getCurrentProfile().RcDeadband.get();
                    yAxes.updateTitle(positionY);
                    xAxes.updateTitle(positionX);
                    // Either axis reaching zero forces an immediate send of both values, so a
                    // centered axis is never held back by the throttle.
                    if (positionX == 0 || positionY == 0) {
                        // position vernul v centr - prihodit ostanovit
                        shouldSendX = true;
                        shouldSendY = true;
                        forceSend = true;
                    }
                    if (shouldSendX || shouldSendY) {
                        ControlCmd.AxisControlData axisControlDataX = getControlAxis(RC_AXIS_X);
                        if (axisControlDataX != null) {
                            axisControlDataX.Angle = positionX;
                        }
                        ControlCmd.AxisControlData axisControlDataY = getControlAxis(RC_AXIS_Y);
                        if (axisControlDataY != null) {
                            axisControlDataY.Angle = positionY;
                        }
                        long throttleMillis = 300;
                        if (((Calendar.getInstance().getTimeInMillis() - TimeInfo) > throttleMillis) || forceSend) {
                            sendControlCommand(MODE_RC);
                            TimeInfo = Calendar.getInstance().getTimeInMillis();
                        } else return;
                    } else return;
                }
            }

        });

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so it can be handed to the AlertDialog later; the controllers
        // registered below bind into this view.
        mSettingsView = inflater.inflate(R.layout.f_cmd_settings, null);

        settingsBtn = v.findViewById(R.id.settingsBtn);
        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (settingsDialog == null) {
                    settingsDialog = new AlertDialog.Builder(mActivity).setView(mSettingsView).show();
                } else {
                    settingsDialog.show();
                }
            }
        });


        // Spinner - выбор стик/ось

        ArrayList<Dict> rc_name_axis = ParamsUIFactory.getResourceList(context, R.array.rc_name_axis);
        // Each spinner writes the RC_AXIS_* id into that gimbal axis's JoistickAxis setting;
        // axisValueListener below keeps the ids unique.
        RegistryControl(mSettingsView, new ListEditController(R.id.spAxisRoll, rc_name_axis, settings.Roll.JoistickAxis));
        RegistryControl(mSettingsView, new ListEditController(R.id.spAxisPitch, rc_name_axis, settings.Pitch.JoistickAxis));
        RegistryControl(mSettingsView, new ListEditController(R.id.spAxisYaw, rc_name_axis, settings.Yaw.JoistickAxis));

        // градусы - скорость
        RegistryControl(mSettingsView, new ToogleEditController(R.id.tbSpeedModeRoll, new IntegerToBooleanDataSourceAdapter(MyApplication.getCurrentProfile().getRoll().RcMode, 0)));
        // Toggles bound to bit-indexed views of the current profile's RcMode; the same RcMode bit
        // 0 read in UIAxes.updateState decides auto-return and the inc/dec buttons.
        RegistryControl(mSettingsView, new ToogleEditController(R.id.tbSpeedModePitch, new IntegerToBooleanDataSourceAdapter(MyApplication.getCurrentProfile().getPitch().RcMode, 0)));
        RegistryControl(mSettingsView, new ToogleEditController(R.id.tbSpeedModeYaw, new IntegerToBooleanDataSourceAdapter(MyApplication.getCurrentProfile().getYaw().RcMode, 0)));

        // реверс
        RegistryControl(mSettingsView, new ToogleEditController(R.id.tbReverseRoll, new IntegerToBooleanDataSourceAdapter(MyApplication.getCurrentProfile().getRoll().RcMode, 3)));
        RegistryControl(mSettingsView, new ToogleEditController(R.id.tbReversePitch, new IntegerToBooleanDataSourceAdapter(MyApplication.getCurrentProfile().getPitch().RcMode, 3)));
        RegistryControl(mSettingsView, new ToogleEditController(R.id.tbReverseYaw, new IntegerToBooleanDataSourceAdapter(MyApplication.getCurrentProfile().getYaw().RcMode, 3)));

        // Запрет\разрешение следования
        RegistryControl(mSettingsView, new ToogleEditController(R.id.tbFDRoll, settings.Roll.FollowEnabled));
        // Per-axis follow switches; onOrientationChanged zeroes the angle of every axis whose
        // FollowEnabled is false.
        RegistryControl(mSettingsView, new ToogleEditController(R.id.tbFDPitch, settings.Pitch.FollowEnabled));
        RegistryControl(mSettingsView, new ToogleEditController(R.id.tbFDYaw, settings.Yaw.FollowEnabled));

        spLPF = mSettingsView.findViewById(R.id.spLPF);
        spLPF.setListResource(R.array.rc_lpf_val);

        spRepeatSelect = mSettingsView.findViewById(R.id.spRepeatSelect);
        spRepeatSelect.setListResource(R.array.rc_repeat);
        // Maps the 1-based mode to the 0-based spinner index, e.g. MODE_ANGLE (2) selects entry 1.
        spRepeatSelect.setSelectedId(controlMode - 1);
        spLPF.setSelectedId(mActivity.getPreferences(Context.MODE_PRIVATE).getInt(SP_LPF_VALUE, 0));

        IDataSourceListener<Integer> axisValueListener = new IDataSourceListener<Integer>() {
            @Override
            public void onDataChanged(IDataSource<Integer> iDataSource, Integer value) {
                // When one axis takes a stick id, any other axis holding the same id is reset to
                // RC_AXIS_NONE; iDataSource identifies the setting that changed, so it is not
                // reset itself. Example: Yaw on RC_AXIS_TOP, then Roll set to RC_AXIS_TOP leaves
                // Yaw at NONE.
                if (settings.Roll.JoistickAxis.get().equals(value)) {
                    if (settings.Roll.JoistickAxis != iDataSource)
                        settings.Roll.JoistickAxis.set(RC_AXIS_NONE);
                }
                if (settings.Pitch.JoistickAxis.get().equals(value)) {
                    if (settings.Pitch.JoistickAxis != iDataSource)
                        settings.Pitch.JoistickAxis.set(RC_AXIS_NONE);
                }
                if (settings.Yaw.JoistickAxis.get().equals(value)) {
                    if (settings.Yaw.JoistickAxis != iDataSource)
                        settings.Yaw.JoistickAxis.set(RC_AXIS_NONE);
                }
            }
        };

        settings.Roll.JoistickAxis.addListener(axisValueListener);
        settings.Pitch.JoistickAxis.addListener(axisValueListener);
        settings.Yaw.JoistickAxis.addListener(axisValueListener);

        // Any change of axis mapping or RcMode refreshes all three UIAxes so enabled state,
        // auto-home and titles follow the new settings.
        IDataSourceListener controlListener = new IDataSourceListener() {
            @Override
            public void onDataChanged(IDataSource iDataSource, Object newValue) {
                updateJoistickState();
            }
        };
        settings.Roll.JoistickAxis.addListener(controlListener);
        settings.Pitch.JoistickAxis.addListener(controlListener);
        settings.Yaw.JoistickAxis.addListener(controlListener);
        MyApplication.getCurrentProfile().getRoll().RcMode.addListener(controlListener);
        MyApplication.getCurrentProfile().getPitch().RcMode.addListener(controlListener);
        MyApplication.getCurrentProfile().getYaw().RcMode.addListener(controlListener);
        // Converts the index back to a mode, e.g. entry 2 becomes MODE_SPEED_ANGLE (3), used by
        // the next follow-mode send.
        spRepeatSelect.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
            @Override
            public void onUserSelected(int selectedId) {
                controlMode = selectedId + 1;
            }
        });
        // commit() writes synchronously, so the index is stored before the handler returns.
        spLPF.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener() {
            @Override
            public void onUserSelected(int selectedId) {
                mActivity.getPreferences(Context.MODE_PRIVATE).edit().putInt(SP_LPF_VALUE, selectedId).commit();
            }
        });

        // Registered last, after every field the callbacks read has been set.
        mActivity.mSensorFusionService.setListener(this);
        mActivity.addOnRTDataUpdatedListener(this);
        // set init state
        updateJoistickState();
    }

    /**
     * Checks Roll, then Pitch, then Yaw and returns the first axis mapped to axisId, or null when
     * none is; callers skip writing when null. Example: Pitch on RC_AXIS_X gives mControl.Pitch
     * for axisId 2.
     */
    private ControlCmd.AxisControlData getControlAxis(int axisId) {
        if (settings.Roll.JoistickAxis.get() == axisId)
            return mControl.Roll;
        if (settings.Pitch.JoistickAxis.get() == axisId)
            return mControl.Pitch;
        if (settings.Yaw.JoistickAxis.get() == axisId)
            return mControl.Yaw;
        return null;
    }

    /**
     * Same lookup order as getControlAxis but returns the settings, whose NameAxis labels the
     * control.
     */
    private ControlSettings.AxisSettings getJoistickAxis(int axisId) {
        if (settings.Roll.JoistickAxis.get() == axisId)
            return settings.Roll;
        if (settings.Pitch.JoistickAxis.get() == axisId)
            return settings.Pitch;
        if (settings.Yaw.JoistickAxis.get() == axisId)
            return settings.Yaw;
        return null;
    }

    /**
     * Same lookup order, reading the current profile at each call so a profile switch is picked
     * up.
     */
    private Profile.EulerAngle getProfileAxis(int axisId) {
        if (settings.Roll.JoistickAxis.get() == axisId)
            return MyApplication.getCurrentProfile().getRoll();
        if (settings.Pitch.JoistickAxis.get() == axisId)
            return MyApplication.getCurrentProfile().getPitch();
        if (settings.Yaw.JoistickAxis.get() == axisId)
            return MyApplication.getCurrentProfile().getYaw();
        return null;
    }

    /**
     * Bundles one on-screen control (seek bar or joystick half) with its inc/dec buttons and label
     * for one RC axis id.
     */
    private class UIAxes {
        public final int joistickAxesId;
        public final ISeekBar seekBar;
        public final Button btnInc;
        public final Button btnDec;
        public final TextView tvTitle;

        /**
         * Button ids arrive as (dec, inc); the constructor call order in initialize must match,
         * e.g. btnSBLeft decreases and btnSBRight increases.
         */
        public UIAxes(int joistickAxesId, ISeekBar seekBar, View v, int btnDecId, int btnIncId, int tvTitleId) {
            this.joistickAxesId = joistickAxesId;
            this.seekBar = seekBar;
            btnDec = v.findViewById(btnDecId);
            btnInc = v.findViewById(btnIncId);
            tvTitle = v.findViewById(tvTitleId);

            btnInc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickIncDec(1);
                }
            });

            btnDec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickIncDec(-1);
                }
            });

        }

        /**
         * Fine step for axes without auto-return: only in joystick mode, only for a mapped axis,
         * and only when RcMode bit 0 is clear.
         */
        private void onClickIncDec(int delta) {
            if (tbJoistickMode.isChecked()) {
                ControlCmd.AxisControlData controlData = getControlData();
                Profile.EulerAngle eulerAngle = getProfileAxis(joistickAxesId);
                if (controlData != null && eulerAngle != null) {
                    if ((eulerAngle.RcMode.get() & 1) == 0) {
                        // Clamped to [-499, 499]; e.g. 499 + 1 stays 499. The send below skips the
                        // 300 ms throttle.
                        int newValue = seekBar.getPosition() + delta;
                        if (newValue < -499)
                            newValue = -499;
                        else if (newValue > 499)
                            newValue = 499;
                        controlData.Angle = newValue;
                        seekBar.setPosition(newValue);
                        updateTitle(newValue);
                        sendControlCommand(MODE_RC);
                    }
                }
            }
        }

        /**
         * Shows the axis name, with ":position" appended only in joystick mode, or an empty label
         * when no gimbal axis is mapped.
         */
        private void updateTitle(int position) {
            String title;
            ControlSettings.AxisSettings joistickAxis = getJoistickAxis(joistickAxesId);
            if (joistickAxis == null) {
                title = "";
            } else {
                title = joistickAxis.NameAxis;
                if (tbJoistickMode.isChecked()) {
                    title = title + ":" + position;
                }
            }

            tvTitle.setText(title);
        }

        ControlCmd.AxisControlData getControlData() {
            return getControlAxis(this.joistickAxesId);
        }

        /**
         * Unmapped axes get every control disabled; mapped ones are enabled only in joystick mode,
         * and the step buttons only when the bar does not auto-return.
         */
        public void updateState() {
            updateTitle(seekBar.getPosition());
            boolean joistickMode = tbJoistickMode.isChecked();
            Profile.EulerAngle eulerAngle = getProfileAxis(this.joistickAxesId);
            if (eulerAngle != null) {
                seekBar.setEnabled(joistickMode);
                // Bit 0 of RcMode set means the bar springs back to center, which makes ±1
                // stepping meaningless, so the buttons are disabled.
                boolean autoReturn = (eulerAngle.RcMode.get() & 1) == 1;
                seekBar.setAutoHome(autoReturn);
                btnInc.setEnabled(!autoReturn && joistickMode);
                btnDec.setEnabled(!autoReturn && joistickMode);
            } else {
                seekBar.setEnabled(false);
                btnInc.setEnabled(false);
                btnDec.setEnabled(false);
            }
        }
    }

    /**
     * Must run after initialize has built all three UIAxes, since it dereferences each one.
     */
    public void updateJoistickState() {
        // обновляем состояние таб
        topAxes.updateState();
        yAxes.updateState();
        xAxes.updateState();
    }

    @Override
    protected void onStateChanged() {
        // Turns off whichever mode is active, each sending MODE_NO_CONTROL.
        if (tbFollowMode.isChecked()) disableFollowMode();
        if (tbJoistickMode.isChecked()) disableControlMode();
    }

    /**
     * -1 lets the first throttled send pass; shared by the RC (300 ms) and follow (50 ms)
     * throttles.
     */
    private long TimeInfo = -1;
    private long ConfigTimeInfo = -1;

    //повтор отправки
    private int controlMode;  //1-скорости, 2-углы, 3-скорости+углы, 4+перемещение joistickom

    /**
     * Values written into each axis Mode; MODE_NO_CONTROL ends external control, MODE_RC is used
     * for stick input, 1–3 come from controlMode.
     */
    public static final int MODE_NO_CONTROL = 0;
    public static final int MODE_SPEED = 1;
    public static final int MODE_ANGLE = 2;
    public static final int MODE_SPEED_ANGLE = 3;
    public static final int MODE_RC = 4;

    /**
     * Ids stored in the JoistickAxis settings; NONE means the gimbal axis has no screen control.
     */
    public static final int RC_AXIS_NONE = 0;
    public static final int RC_AXIS_TOP = 1;
    public static final int RC_AXIS_X = 2;
    public static final int RC_AXIS_Y = 3;

    /**
     * Resets TimeInfo so the next stick move waits a full 300 ms after this initial MODE_RC send.
     */
    private void enableControlMode() {
        TimeInfo = Calendar.getInstance().getTimeInMillis();
        deviceOperationService.enableCommandRequests();
        sendControlCommand(MODE_RC);
    }

    /**
     * Unchecks the toggle itself, because it is also called from the follow-mode handler and
     * onStateChanged.
     */
    private void disableControlMode() {
        tbJoistickMode.setChecked(false);
        deviceOperationService.disableCommandRequests();
        sendControlCommand(MODE_NO_CONTROL);
    }

    /**
     * Follow mode needs a working sensor fusion service; on error the toggle is unchecked and also
     * disabled, so this method does not send any commands.
     */
    private void enableFollowMode() {


        String error = mainActivity.mSensorFusionService.getError();
        if (error != null) {
            Toast.makeText(mainActivity, "Cannot enable follow mode: " + error, Toast.LENGTH_SHORT).show();
            tbFollowMode.setEnabled(false);
            tbFollowMode.setChecked(false);
        } else {

            // Each axis's profile RcLpf is used for both its angle and speed filter.
            mControlConfig.setRollAngleLPF(MyApplication.getCurrentProfile().getRoll().RcLpf.get());
            mControlConfig.setPitchAngleLPF(MyApplication.getCurrentProfile().getPitch().RcLpf.get());
            mControlConfig.setYawAngleLPF(MyApplication.getCurrentProfile().getYaw().RcLpf.get());
            mControlConfig.setRollSpeedLPF(MyApplication.getCurrentProfile().getRoll().RcLpf.get());
            mControlConfig.setPitchSpeedLPF(MyApplication.getCurrentProfile().getPitch().RcLpf.get());
            mControlConfig.setYawSpeedLPF(MyApplication.getCurrentProfile().getYaw().RcLpf.get());

            // Sent once here and then resent every 3000 ms from onOrientationChanged, counted from
            // ConfigTimeInfo set just below.
            sendControlConfigCommand();

            ConfigTimeInfo = Calendar.getInstance().getTimeInMillis();
            deviceOperationService.enableCommandRequests();

        }
    }

    /**
     * Zeroes every target before sending MODE_NO_CONTROL so no stale follow angles stay in
     * mControl for the next mode.
     */
    private void disableFollowMode() {
        tbFollowMode.setChecked(false);

        mControl.Roll.Speed = 0;
        mControl.Pitch.Speed = 0;
        mControl.Yaw.Speed = 0;
        mControl.Roll.Angle = 0;
        mControl.Pitch.Angle = 0;
        mControl.Yaw.Angle = 0;

        deviceOperationService.disableCommandRequests();
        sendControlCommand(MODE_NO_CONTROL);
    }

    /**
     * All three axes always get the same mode.
     */
    private void sendControlCommand(int mode) {
        mControl.Roll.Mode = mode;
        mControl.Pitch.Mode = mode;
        mControl.Yaw.Mode = mode;

        deviceOperationService.sendControlCommand(mControl);
    }

    private void sendControlConfigCommand() {
        deviceOperationService.sendControlConfigCommand(mControlConfig);
    }

    /*
     * Поворачивает градусы, чтобы привести к полюсу
     */
    double rotate(double angle, int angleGoal) {
        double r = angle + angleGoal % 360;
        if (r < -180) {
            r = r + 360;
        } else if (r > 180) {
            r = r - 360;
        }
        return r;
    }

    /*
     * На входе   в градусах
     * На выходе в дробных углах (1 градус - 45,511 дробных)
     */

    public static final float ANGLE_CONST = SProtocol.ANGLE14_DEGREE_SCALE;
    public static final int MIN_RC_CONTROL_VALUE = -720;
    public static final int MAX_RC_CONTROL_VALUE = 720;
    private static final float SPEED_MULITPLIER = 0.12207404f;
    public static final int MIN_RC_PITCH = -90;
    public static final int MAX_RC_PITCH = 90;

    /**
     * Ignored unless follow mode is on; maps phone pitch to gimbal roll, (90 - roll) to gimbal
     * pitch and (90 - azimuth) to gimbal yaw, in degrees divided by ANGLE_CONST and truncated.
     * Example: roll -120 gives 210, normalized to -150.
     */
    @Override
    public void onOrientationChanged(double azimuth, double pitch, double roll) {
        if (tbFollowMode.isChecked()) {
            mControl.Roll.Angle = ((int) (pitch / ANGLE_CONST));
            mControl.Pitch.Angle = ((int) (normalizeAngle(90 - roll) / ANGLE_CONST));
            mControl.Yaw.Angle = ((int) (normalizeAngle(-azimuth + 90) / ANGLE_CONST));
            mControl.Roll.Speed = 0;
            mControl.Pitch.Speed = 0;
            mControl.Yaw.Speed = 0;

            // Disabled axes are held at angle 0, not left at their last value.
            if (!MyApplication.Settings.Control.Yaw.FollowEnabled.get()) {
                mControl.Yaw.Angle = 0;
            }
            if (!MyApplication.Settings.Control.Roll.FollowEnabled.get()) {
                mControl.Roll.Angle = 0;
            }
            if (!MyApplication.Settings.Control.Pitch.FollowEnabled.get()) {
                mControl.Pitch.Angle = 0;
            }

            // Sends at most every 50 ms using the spinner-chosen controlMode; orientation events
            // in between still update mControl but are not sent.
            if ((Calendar.getInstance().getTimeInMillis() - TimeInfo) > 50) {
                Log.i("<<Control>>:Data ", "Y/P/R = " + (int) azimuth + "\t/" + (int) pitch + "\t/" + (int) roll);
                sendControlCommand(controlMode);
                TimeInfo = Calendar.getInstance().getTimeInMillis();
            }
            // Independent 3000 ms timer for the filter config, started by enableFollowMode.
            if ((Calendar.getInstance().getTimeInMillis() - ConfigTimeInfo) > 3000) {

                sendControlConfigCommand();
                ConfigTimeInfo = Calendar.getInstance().getTimeInMillis();
            }

        }
    }

    /**
     * Java % keeps the sign of the dividend, so both ends are folded into [-180, 180]. Examples:
     * 450 → 90, -200 → 160, 540 → 180 (not flipped, since the test is strict).
     */
    private double normalizeAngle(double angle) {
        double newAngle = angle % 360;
        if (newAngle > 180) newAngle -= 360;
        else if (newAngle < -180) newAngle += 360;
        return newAngle;
    }

    @Override
    public void onRTDataUpdated() {
        // Motor toggle shows on whenever any of the other flags is set.
        tbMotors.setChecked(MyApplication.getCurRealtimeData().getOtherFlags() > 0);
        batteryScreenController.updateBatteryView(MyApplication.getCurRealtimeData(), MainActivity.df);
    }


    /**
     * Captures the profile index so each radio button sends its own id.
     */
    private class OnChangeProfileClick implements View.OnClickListener {
        private final int profileId;

        public OnChangeProfileClick(int profileId) {
            this.profileId = profileId;
        }

        @Override
        public void onClick(View view) {
            // The radio check marks update through the marker listener when the profile Id data
            // source changes, not in this click.
            mainActivity.changeProfile(profileId);
            LogUtils.LOGV(ProfileScreen.class.toString(), "changeProfile: " + profileId);
        }

    }
}
