/*
 * Binds three spinners to the current profile's RcCmdLow, RcCmdMid and RcCmdHigh values. All three
 * spinners offer the same command list, which ParamsUIFactory builds from the context.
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

public class RCCommandAssignmentSection extends UISectionEx {

    public RCCommandAssignmentSection(final Context context, IFavoriteSessionListenter favoriteSessionListenter) {
        super(context, R.layout.f_rc_command_assignment, favoriteSessionListenter);
    }

    @Override
    protected void initialize(View inflate, Context context) {
        // Built once and shared by the three controllers, so every spinner shows the same entries
        // in the same order.
        ArrayList<Dict> rcCmdList = ParamsUIFactory.getCmdList(context);

        RegistryControl(new ListEditController(R.id.spCmdALow, rcCmdList, MyApplication.getCurrentProfile().RcCmdLow));
        RegistryControl(new ListEditController(R.id.spCmdAMid, rcCmdList, MyApplication.getCurrentProfile().RcCmdMid));
        RegistryControl(new ListEditController(R.id.spCmdAHigh, rcCmdList, MyApplication.getCurrentProfile().RcCmdHigh));
    }
}
