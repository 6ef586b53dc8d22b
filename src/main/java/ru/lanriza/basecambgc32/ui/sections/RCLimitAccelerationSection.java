/*
 * Lets the user set an acceleration limit for roll, pitch and yaw in the current profile. Each
 * value is an integer field edited through one shared numeric adapter, which scales it for display
 * by a fixed multiplier.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;

public class RCLimitAccelerationSection extends UISectionEx {

    /**
     * The display factor for the limit. With it, the raw range of 0 to 200 shows as 0 to 1000.
     */
    private static final float LIMIT_MULTIPLIER = 5F;

    public RCLimitAccelerationSection(final Context context, IFavoriteSessionListenter favoriteSessionListenter) {
        super(context, R.layout.f_rc_limit_acceleration, favoriteSessionListenter);
    }

    @Override
    protected void initialize(View inflate, Context context) {
        // The range is 0 to 200 with multiplier 5 and format "0". The multiplier scales the raw
        // value, so raw 200 shows as 1000.
        NumericDataAdapter adapterLimit = new NumericDataAdapter(0, 200, "0", LIMIT_MULTIPLIER);

        // All three axes use the same adapter instance, so a change to its range or multiplier
        // affects every axis at once.
        RegistryControl(new NumberEditController(R.id.tvLimitValueRoll, MyApplication.getCurrentProfile().getRoll().AccLimit, adapterLimit));
        RegistryControl(new NumberEditController(R.id.tvLimitValuePitch, MyApplication.getCurrentProfile().getPitch().AccLimit, adapterLimit));
        RegistryControl(new NumberEditController(R.id.tvLimitValueYaw, MyApplication.getCurrentProfile().getYaw().AccLimit, adapterLimit));
    }
}
