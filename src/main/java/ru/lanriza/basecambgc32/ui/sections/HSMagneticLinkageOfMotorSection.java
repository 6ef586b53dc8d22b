/*
 * Binds the fine motor magnetic linkage value of each axis in the current profile to its own
 * number edit. All three edits share one scaled adapter, so the range, pattern and multiplier are
 * set in one place for roll, pitch and yaw.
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

public class HSMagneticLinkageOfMotorSection extends UISectionEx {

    private static final float MLM_MULTIPLIER = 0.01f;

    public HSMagneticLinkageOfMotorSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_hs_magnetic_linkage_of_motor, listener, ViewLevel.AdvancedUser);
    }

    @Override
    protected void initialize(View sectionsView, Context context) {

        // Raw range 0..65000; scaled by 0.01 it spans 0.00 to 650.00, with two decimals from the
        // "0.00" pattern.
        NumericDataAdapter linkageAdapter = new NumericDataAdapter(0, 65000, "0.00", MLM_MULTIPLIER);
        this.RegistryControl(new NumberEditController(R.id.etMagneticLinkageOfMotorRoll,
                MyApplication.getCurrentProfile().getRoll().MotorMagLinkFine, linkageAdapter));

        this.RegistryControl(new NumberEditController(R.id.etMagneticLinkageOfMotorPitch,
                MyApplication.getCurrentProfile().getPitch().MotorMagLinkFine, linkageAdapter));
        this.RegistryControl(new NumberEditController(R.id.etMagneticLinkageOfMotorYaw,
                MyApplication.getCurrentProfile().getYaw().MotorMagLinkFine, linkageAdapter));
    }

}
