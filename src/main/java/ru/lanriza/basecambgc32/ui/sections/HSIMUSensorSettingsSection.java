/*
 * Binds gyro and accelerometer settings of the current profile: two on/off toggles using 0 as
 * their third argument, and three number edits. Gyro trust takes 0..255, gyro deadband 0..5, and
 * the accelerometer low-pass frequency uses a scaled adapter.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;

public class HSIMUSensorSettingsSection extends UISectionEx {

    private static final int MIN_LPF = 0;
    /**
     * Raw upper bound; with LPF_MULTIPLIER 0.01 the range 0..1000 comes to 0.00..10.00, matching
     * the two decimals of the "0.00" pattern.
     */
    private static final int MAX_LPF = 1000;
    private static final float LPF_MULTIPLIER = 0.01f;

    private static final int GYRO_TRUST_MAX = 255;
    private static final int GYRO_TRUST_MIN = 0;

    public HSIMUSensorSettingsSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_hs_imu_sensor_settings, listener, ViewLevel.Expert);
    }

    @Override
    protected void initialize(View sectionsView, Context context) {

        this.RegistryControl(new ToogleEditController(R.id.tbSkipGyroCalibrationAtStartup,
                MyApplication.getCurrentProfile().SkipGyroCalib, 0));

        this.RegistryControl(new NumberEditController(R.id.etGyroTrust, MyApplication
                .getCurrentProfile().GyroTrust, new NumericDataAdapter(GYRO_TRUST_MIN,
                GYRO_TRUST_MAX)));

        NumericDataAdapter lpfAdapter = new NumericDataAdapter(MIN_LPF, MAX_LPF, "0.00",
                LPF_MULTIPLIER);

        this.RegistryControl(new NumberEditController(R.id.etACCLowPassFilter,
                MyApplication.getCurrentProfile().AccLpfFreq, lpfAdapter));

        // The narrow range 0..5 is given inline, not through a named constant like the other
        // bounds.
        this.RegistryControl(new NumberEditController(R.id.etGyroDeadband, MyApplication
                .getCurrentProfile().GyroDeadband, new NumericDataAdapter(0, 5)));

        this.RegistryControl(new ToogleEditController(R.id.tbAccCompens, MyApplication
                .getCurrentProfile().UseModel, 0));

    }

}
