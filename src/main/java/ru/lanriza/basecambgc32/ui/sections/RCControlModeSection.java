/*
 * Edits the RC control mode of roll, pitch and yaw. Each axis has a spinner, filled from the
 * rc_control_mode resource array, and an invert toggle, and both write into that axis's RcMode
 * value.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;
import ru.lanriza.basecambgc32.ui.sections.common.ListEditController;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.Dict;

public class RCControlModeSection extends UISectionEx {

    public RCControlModeSection(final Context context, IFavoriteSessionListenter favoriteSessionListenter) {
        super(context, R.layout.f_rc_control_mode, favoriteSessionListenter);
    }

    @Override
    protected void initialize(View inflate, Context context) {
        // A single list from one resource array serves all three spinners, so a change to that
        // array changes the choices for every axis.
        ArrayList<Dict> rcCntrModeList = ParamsUIFactory.getResourceList(context, R.array.rc_control_mode);

        // The two trailing numbers are the bit range 0 to 0, so each spinner edits only bit 0 of
        // RcMode.
        RegistryControl(new ListEditController(R.id.spRollMode, rcCntrModeList, MyApplication.getCurrentProfile().getRoll().RcMode, 0x00, 0));
        RegistryControl(new ListEditController(R.id.spPitchMode, rcCntrModeList, MyApplication.getCurrentProfile().getPitch().RcMode, 0x00, 0));
        RegistryControl(new ListEditController(R.id.spYawMode, rcCntrModeList, MyApplication.getCurrentProfile().getYaw().RcMode, 0x00, 0));

        // Each toggle edits the same RcMode source as the spinner for that axis, passing 3, which
        // lies outside the bit 0 range the spinner covers.
        RegistryControl(new ToogleEditController(R.id.tbRollInvert, MyApplication.getCurrentProfile().getRoll().RcMode, 3));
        RegistryControl(new ToogleEditController(R.id.tbPitchInvert, MyApplication.getCurrentProfile().getPitch().RcMode, 3));
        RegistryControl(new ToogleEditController(R.id.tbYawInvert, MyApplication.getCurrentProfile().getYaw().RcMode, 3));
    }
}
