/*
 * Binds the motor setup of the current profile for roll, pitch and yaw: pole count, inversion and
 * output assignment per axis, plus one PWM frequency. Each kind of per-axis control reuses one
 * object across the three axes: one adapter for poles and one resource list for outputs. The PWM
 * list is loaded from its own resource array and bound to the single PwmFreq field.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;
import ru.lanriza.basecambgc32.ui.sections.common.ListEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.Dict;

public class HSMotorConfigurationSection extends UISectionEx {

    /**
     * Pole counts accept 0..255.
     */
    private static final int MAX_POLES = 255;
    private static final int MIN_POLES = 0;

    public HSMotorConfigurationSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_hs_motor_configuration, listener, ViewLevel.Developer);
    }

    @Override
    protected void initialize(View sectionsView, Context context) {

        // Shared by all three pole edits, so its bounds apply to every axis at once.
        NumericDataAdapter polesAdapter = new NumericDataAdapter(MIN_POLES, MAX_POLES);

        this.RegistryControl(new NumberEditController(R.id.rollPoles, MyApplication
                .getCurrentProfile().getRoll().Poles, polesAdapter));
        this.RegistryControl(new NumberEditController(R.id.pitchPoles, MyApplication
                .getCurrentProfile().getPitch().Poles, polesAdapter));
        this.RegistryControl(new NumberEditController(R.id.yawPoles, MyApplication
                .getCurrentProfile().getYaw().Poles, polesAdapter));

        // Each invert toggle uses 0 as the third argument with its own axis's Invert field.
        this.RegistryControl(new ToogleEditController(R.id.tbRollInvert, MyApplication
                .getCurrentProfile().getRoll().Invert, 0));
        this.RegistryControl(new ToogleEditController(R.id.tbPitchInvert, MyApplication
                .getCurrentProfile().getPitch().Invert, 0));
        this.RegistryControl(new ToogleEditController(R.id.tbYawInvert, MyApplication
                .getCurrentProfile().getYaw().Invert, 0));

        // Loaded once from the motor_ouputs array and passed to all three output spinners.
        ArrayList<Dict> outList = ParamsUIFactory.getResourceList(context, R.array.motor_ouputs);
        this.RegistryControl(new ListEditController(R.id.spRollOut, outList, MyApplication
                .getCurrentProfile().getRoll().OutputValue));
        this.RegistryControl(new ListEditController(R.id.spPitchOut, outList, MyApplication
                .getCurrentProfile().getPitch().OutputValue));
        this.RegistryControl(new ListEditController(R.id.spYawOut, outList, MyApplication
                .getCurrentProfile().getYaw().OutputValue));

        // A separate resource array holds the PWM frequency choices, bound to a profile-wide field
        // rather than per axis.
        ArrayList<Dict> pwmList = ParamsUIFactory.getResourceList(context, R.array.motor_pwm_freq);
        this.RegistryControl(new ListEditController(R.id.wsPwmFreq, pwmList, MyApplication
                .getCurrentProfile().PwmFreq));

    }
}
