/*
 * Builds the follow-mode tuning screen by binding edit controls to fields of the profile returned
 * by MyApplication.getCurrentProfile(). Each RegistryControl call pairs a layout view id with a
 * profile field and, for numeric fields, a NumericDataAdapter holding the allowed range. Deadband
 * and expo rate are each bound twice: once to their own edit box and once to a curve view, so both
 * read the same profile fields. Offset, speed and LPF are set per axis through getRoll(),
 * getPitch() and getYaw(). A button sends the follow-offset calibration command.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.service.Command;
import ru.lanriza.basecambgc32.ui.sections.common.ButtonCommandController;
import ru.lanriza.basecambgc32.ui.sections.common.CurveViewController;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;

public class FCBasicSettingsSection extends UISectionEx {

    /**
     * Multiplier passed with the "0.0" pattern to the deadband adapter; applied to the raw bounds
     * 0 and 255 it gives 0.0 and 25.5.
     */
    private static final float FC_DEADBAND_MULTIPLIER = 0.1f;
    private static final int FC_DEADBAND_MAX = 255;
    private static final int FC_DEADBAND_MIN = 0;

    private static final int FC_INSIDE_DEADBAND_MIN = 0;
    private static final int FC_INSIDE_DEADBAND_MAX = 255;

    private static final int FC_EXPO_MIN = 0;
    private static final int FC_EXPO_MAX = 100;

    /**
     * Signed range for the per-axis offsets, symmetric around zero: -127 to 127.
     */
    private static final int FC_OFFSET_MIN = -127;
    private static final int FC_OFFSET_MAX = 127;

    private static final int FC_SPEED_MAX = 255;
    private static final int FC_SPEED_MIN = 0;

    /**
     * Upper bound 16 for the per-axis LPF edits, far below the 255 used for speed.
     */
    private static final int FC_LPF_MAX = 16;
    private static final int FC_LPF_MIN = 0;

    public FCBasicSettingsSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_fc_basic_settings, listener, ViewLevel.User);
    }

    @Override
    protected void initialize(View sectionsView, Context context) {
        this.RegistryControl(new NumberEditController(R.id.etCurveDeadband, MyApplication
                .getCurrentProfile().FollowDeadband, new NumericDataAdapter(FC_DEADBAND_MIN,
                FC_DEADBAND_MAX, "0.0", FC_DEADBAND_MULTIPLIER)));

        this.RegistryControl(new NumberEditController(R.id.etExpoCurve, MyApplication
                .getCurrentProfile().FollowExpoRate, new NumericDataAdapter(FC_EXPO_MIN,
                FC_EXPO_MAX)));

        // Reads the same FollowDeadband and FollowExpoRate fields bound by the two edit controls
        // above, so a change to either field is a change to the curve's inputs.
        this.RegistryControl(new CurveViewController(R.id.llExpoCurve2, MyApplication
                .getCurrentProfile().FollowDeadband, MyApplication.getCurrentProfile().FollowExpoRate));

        this.RegistryControl(new NumberEditController(R.id.etFollowRateInsideDeadband,
                MyApplication.getCurrentProfile().FollowInsideDeadband,
                new NumericDataAdapter(FC_INSIDE_DEADBAND_MIN, FC_INSIDE_DEADBAND_MAX)));

        // Each axis gets a new adapter instance, although all three share the same bounds.
        this.RegistryControl(new NumberEditController(R.id.etRollOffset,
                MyApplication.getCurrentProfile().getRoll().FollowOffset,
                new NumericDataAdapter(FC_OFFSET_MIN, FC_OFFSET_MAX)));
        this.RegistryControl(new NumberEditController(R.id.etPitchOffset,
                MyApplication.getCurrentProfile().getPitch().FollowOffset,
                new NumericDataAdapter(FC_OFFSET_MIN, FC_OFFSET_MAX)));
        this.RegistryControl(new NumberEditController(R.id.etYawOffset, MyApplication
                .getCurrentProfile().getYaw().FollowOffset, new NumericDataAdapter(FC_OFFSET_MIN,
                FC_OFFSET_MAX)));

        this.RegistryControl(new NumberEditController(R.id.etRollSpeed,
                MyApplication.getCurrentProfile().getRoll().FollowSpeed,
                new NumericDataAdapter(FC_SPEED_MIN, FC_SPEED_MAX)));
        this.RegistryControl(new NumberEditController(R.id.etPitchSpeed,
                MyApplication.getCurrentProfile().getPitch().FollowSpeed,
                new NumericDataAdapter(FC_SPEED_MIN, FC_SPEED_MAX)));
        this.RegistryControl(new NumberEditController(R.id.etYawSpeed,
                MyApplication.getCurrentProfile().getYaw().FollowSpeed,
                new NumericDataAdapter(FC_SPEED_MIN, FC_SPEED_MAX)));

        this.RegistryControl(new NumberEditController(R.id.etRollLpf,
                MyApplication.getCurrentProfile().getRoll().FollowLpf,
                new NumericDataAdapter(FC_LPF_MIN, FC_LPF_MAX)));
        this.RegistryControl(new NumberEditController(R.id.etPitchLpf,
                MyApplication.getCurrentProfile().getPitch().FollowLpf,
                new NumericDataAdapter(FC_LPF_MIN, FC_LPF_MAX)));
        this.RegistryControl(new NumberEditController(R.id.etYawLpf,
                MyApplication.getCurrentProfile().getYaw().FollowLpf,
                new NumericDataAdapter(FC_LPF_MIN, FC_LPF_MAX)));

        // auto offset command
        this.RegistryControl(new ButtonCommandController(R.id.btnAutoOffset, Command
                .Create(SProtocol.CMD_CALIBRATE_FOLLOW_OFFSET)));
    }
}
