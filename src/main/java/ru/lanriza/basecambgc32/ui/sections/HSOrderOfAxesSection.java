/*
 * Binds the profile's OrderOfAxes field to a spinner whose choices come from the order_of_axes
 * resource array, loaded through ParamsUIFactory with the section's context.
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
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.Dict;

/**
 * Passes ViewLevel.Developer to the base constructor, as the motor configuration and misc sections
 * also do.
 */
public class HSOrderOfAxesSection extends UISectionEx {

    public HSOrderOfAxesSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_hs_order_of_axes, listener, ViewLevel.Developer);
    }

    @Override
    protected void initialize(View sectionsView, Context context) {

        ArrayList<Dict> orderList = ParamsUIFactory
                .getResourceList(context, R.array.order_of_axes);
        this.RegistryControl(new ListEditController(R.id.wsOrderOfAxes, orderList,
                MyApplication.getCurrentProfile().OrderOfAxes));
    }
}
