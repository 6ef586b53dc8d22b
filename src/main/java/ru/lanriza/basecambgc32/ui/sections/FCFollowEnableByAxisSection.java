/*
 * Binds the follow-mode choices and the per-axis RC follow values of the current profile to
 * toggles and number edits. Three toggles all write the single FollowMode field, each built with
 * the mode value it stands for plus a second mode value, so they act on one shared setting. Roll
 * and pitch RC follow share one signed adapter, and the roll-mix start and range share another.
 * Yaw's RC follow is a toggle rather than a number.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.ui.sections.common.NotZeroIntegerToBooleanDataSourceAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.SpecificIntegerToBooleanDataSourceAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;

public class FCFollowEnableByAxisSection extends UISectionEx {

    /**
     * Mode values used by the toggles, all stored in FollowMode: 0, 1 and 2.
     */
    private static final int FOLLOW_MODE_DISABLED = 0;
    private static final int FOLLOW_MODE_FC = 1;
    private static final int FOLLOW_MODE_PITCH = 2;

    private static final int RC_FOLLOW_MAX = +127;
    private static final int RC_FOLLOW_MIN = -127;

    private static final int FOLLOW_ROLL_MIX_MIN = 0;
    private static final int FOLLOW_ROLL_MIX_MAX = 90;

    public FCFollowEnableByAxisSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_fc_follow_enable_by_axis, listener, ViewLevel.User);
    }

    @Override
    protected void initialize(View sectionsView, Context context) {

        // Pairs 0 with 1, while the FC toggle below pairs 1 with 0 and the pitch-and-roll toggle
        // pairs 2 with 0.
        this.RegistryControl(new ToogleEditController(R.id.tbDisabled,
                new SpecificIntegerToBooleanDataSourceAdapter(MyApplication
                        .getCurrentProfile().FollowMode, FOLLOW_MODE_DISABLED, FOLLOW_MODE_FC)));
        this.RegistryControl(new ToogleEditController(R.id.tbFollowFC,
                new SpecificIntegerToBooleanDataSourceAdapter(MyApplication
                        .getCurrentProfile().FollowMode, FOLLOW_MODE_FC, FOLLOW_MODE_DISABLED)));

        // One adapter instance serves both roll and pitch, so changing its bounds changes both
        // edits.
        NumericDataAdapter rcFollowAdapter = new NumericDataAdapter(RC_FOLLOW_MIN, RC_FOLLOW_MAX);
        this.RegistryControl(new NumberEditController(R.id.etFlightCtrlRoll,
                MyApplication.getCurrentProfile().getRoll().RcFollow, rcFollowAdapter));
        this.RegistryControl(new NumberEditController(R.id.etFlightCtrlPitch,
                MyApplication.getCurrentProfile().getPitch().RcFollow, rcFollowAdapter));

        this.RegistryControl(new ToogleEditController(R.id.tbFollowPitchAndRoll,
                new SpecificIntegerToBooleanDataSourceAdapter(MyApplication
                        .getCurrentProfile().FollowMode, FOLLOW_MODE_PITCH,
                        FOLLOW_MODE_DISABLED)));

        // Shared by the roll-mix start and range edits, both limited to 0..90.
        NumericDataAdapter rollMinAdapter = new NumericDataAdapter(FOLLOW_ROLL_MIX_MIN,
                FOLLOW_ROLL_MIX_MAX);
        this.RegistryControl(new NumberEditController(R.id.etFollowRollStart,
                MyApplication.getCurrentProfile().FollowRollMixStart, rollMinAdapter));
        this.RegistryControl(new NumberEditController(R.id.etFollowRollMix,
                MyApplication.getCurrentProfile().FollowRollMixRange, rollMinAdapter));

        // Yaw's RcFollow is bound through a non-zero adapter with value 1, unlike roll and pitch,
        // where the field of the same name is edited as a number from -127 to 127.
        this.RegistryControl(new ToogleEditController(R.id.tbFollowYaw,
                new NotZeroIntegerToBooleanDataSourceAdapter(MyApplication
                        .getCurrentProfile().getYaw().RcFollow, 1)));

    }
}
