/*
 * Binds the main IMU's top and right axis settings of the current profile to two spinners that
 * share one axis list from ParamsUIFactory.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;
import ru.lanriza.basecambgc32.ui.sections.common.ListEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.Dict;

public class HSMainIMUSensorSection extends UISectionEx {

    /**
     * Unlike the other sections here, passes no ViewLevel to the base constructor.
     */
    public HSMainIMUSensorSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_hs_main_imu_sensor, listener);
    }

    @Override
    protected void initialize(View sectionsView, Context context) {

        // The same list instance backs both spinners, as in the frame IMU section's binding of
        // FrameAxisTop and FrameAxisRight.
        ArrayList<Dict> axisList = ParamsUIFactory.getSensorAxisList();

        this.RegistryControl(new ListEditController(R.id.spAxisTop, axisList,
                MyApplication.getCurrentProfile().AxisTop));
        this.RegistryControl(new ListEditController(R.id.spAxisRight, axisList,
                MyApplication.getCurrentProfile().AxisRight));
    }
}
