/*
 * Sets up RC input mapping for the current profile, and passes ViewLevel.AdvancedUser to the
 * section base. One spinner picks the virtual pin mode. Six spinners share one channel map list:
 * the roll, pitch, yaw and command inputs, plus the flight controller inputs for roll and pitch. A
 * last spinner picks the Spektrum data mode.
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

public class RCInputMappingSection extends UISectionEx {

    public RCInputMappingSection(final Context context, IFavoriteSessionListenter favoriteSessionListenter) {
        super(context, R.layout.f_rc_input_mapping, favoriteSessionListenter, ViewLevel.AdvancedUser);
    }

    @Override
    protected void initialize(View inflate, Context context) {

        // Unlike the other two lists, this one is built without a context.
        ArrayList<Dict> rcVirtModeList = ParamsUIFactory.getRCVirtModeList();
        ArrayList<Dict> rcMapList = ParamsUIFactory.getRCMapList(context);
        ArrayList<Dict> spektrumDataList = ParamsUIFactory.getSpektrumDataList(context);

        RegistryControl(new ListEditController(R.id.spRCRollPinMode, rcVirtModeList, MyApplication.getCurrentProfile().RcVirtMode));

        // The roll, pitch and yaw inputs, the command input and the two flight controller inputs
        // all offer the same rcMapList entries.
        RegistryControl(new ListEditController(R.id.spRCRoll, rcMapList, MyApplication.getCurrentProfile().getRoll().RcMap));
        RegistryControl(new ListEditController(R.id.spRCPitch, rcMapList, MyApplication.getCurrentProfile().getPitch().RcMap));
        RegistryControl(new ListEditController(R.id.spRCYaw, rcMapList, MyApplication.getCurrentProfile().getYaw().RcMap));
        RegistryControl(new ListEditController(R.id.spRCCmd, rcMapList, MyApplication.getCurrentProfile().RcMapCmd));

        // Only roll and pitch have a flight controller mapping here. Yaw's RcMapFc gets no
        // control.
        RegistryControl(new ListEditController(R.id.spRCFCRoll, rcMapList, MyApplication.getCurrentProfile().getRoll().RcMapFc));
        RegistryControl(new ListEditController(R.id.spRCFCPitch, rcMapList, MyApplication.getCurrentProfile().getPitch().RcMapFc));

        RegistryControl(new ListEditController(R.id.spSpektrumData, spektrumDataList, MyApplication.getCurrentProfile().SpektrumMode));

    }
}
