/*
 * Binds each axis's power and booster power in the current profile to number edits. All six edits
 * share one adapter limited to 0..255. Normal and booster power therefore have the same bounds,
 * and changing the adapter changes every edit at once.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;

public class HSMotorPowerSection extends UISectionEx {

    private static final int MAX_POWER = 255;
    private static final int MIN_POWER = 0;

    public HSMotorPowerSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_hs_motor_power, listener, ViewLevel.AdvancedUser);
    }

    @Override
    protected void initialize(View sectionsView, Context context) {

        // One instance serves all six controls.
        NumericDataAdapter powerAdapter = new NumericDataAdapter(MIN_POWER, MAX_POWER);

        this.RegistryControl(new NumberEditController(R.id.rollPower, MyApplication
                .getCurrentProfile().getRoll().Power, powerAdapter));

        this.RegistryControl(new NumberEditController(R.id.pitchPower, MyApplication
                .getCurrentProfile().getPitch().Power, powerAdapter));

        this.RegistryControl(new NumberEditController(R.id.yawPower, MyApplication
                .getCurrentProfile().getYaw().Power, powerAdapter));

        // Booster power per axis, with the same 0..255 range as the base power above.
        this.RegistryControl(new NumberEditController(R.id.rollPowerPlus, MyApplication
                .getCurrentProfile().getRoll().BoosterPower, powerAdapter));

        this.RegistryControl(new NumberEditController(R.id.pitchPowerPlus, MyApplication
                .getCurrentProfile().getPitch().BoosterPower, powerAdapter));

        this.RegistryControl(new NumberEditController(R.id.yawPowerPlus, MyApplication
                .getCurrentProfile().getYaw().BoosterPower, powerAdapter));

    }
}
