/*
 * Builds the analog-input slot editor for advanced users: a slot spinner writes the chosen index
 * into the profile's SelectedAnalogSlot, and four selectors, each constructed on that same value
 * and filled with one entry per AnalogTypes element, feed the source, parameter, minimum and
 * maximum editors. Read-outs show the selected analog value as text and its RC data as a number
 * and on a bar. The current profile is fetched once, when initialize runs.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.protocol.Profile;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;
import ru.lanriza.basecambgc32.ui.sections.common.DataSourceSelector;
import ru.lanriza.basecambgc32.ui.sections.common.FloatToStringDataSourceAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.IntegerToStringDataSourceAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.ListEditController;
import ru.lanriza.basecambgc32.ui.sections.common.ProgressBarController;
import ru.lanriza.basecambgc32.ui.sections.common.SeekBarExEditController;
import ru.lanriza.basecambgc32.ui.sections.common.TextViewController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.Dict;

public class AVAnalogTypeSection extends UISectionEx {

    public AVAnalogTypeSection(Context context, IFavoriteSessionListenter favoriteSessionListenter) {
        super(context, R.layout.f_av_analog_type, favoriteSessionListenter, ViewLevel.AdvancedUser);
    }

    @Override
    protected void initialize(View pageView, Context context) {
        ArrayList<Dict> slotList = getSlotList();
        Profile profile = MyApplication.getCurrentProfile();
        DataSourceSelector<Integer> srcCh = new DataSourceSelector<>(profile.SelectedAnalogSlot);
        DataSourceSelector<Integer> paramID = new DataSourceSelector<>(profile.SelectedAnalogSlot);
        DataSourceSelector<Integer> minVal = new DataSourceSelector<>(profile.SelectedAnalogSlot);
        DataSourceSelector<Integer> maxVal = new DataSourceSelector<>(profile.SelectedAnalogSlot);

        // Entries are added in array order, so selector entry i belongs to AnalogTypes[i],
        // matching the Dict key i that getSlotList gives the slot labelled i + 1.
        for (Profile.AnalogType analogType : profile.AnalogTypes) {
            srcCh.add(analogType.SrcCh);
            paramID.add(analogType.ParamID);
            minVal.add(analogType.MinVal);
            maxVal.add(analogType.MaxVal);
        }
        RegistryControl(new ListEditController(R.id.spSlotToEdit, slotList, profile.SelectedAnalogSlot));
        ArrayList<Dict> srcCHList = ParamsUIFactory.getRCMapList(context);
        ArrayList<Dict> paramIDList = ParamsUIFactory.getVariableList(context);

        RegistryControl(new ListEditController(R.id.spSignalSource, srcCHList, srcCh));
        RegistryControl(new ListEditController(R.id.spParameterToAdjust, paramIDList, paramID));
        RegistryControl(new SeekBarExEditController(R.id.sbMin, minVal));
        RegistryControl(new SeekBarExEditController(R.id.sbMax, maxVal));

        RegistryControl(new TextViewController(R.id.tvCurrentValue, new FloatToStringDataSourceAdapter(profile.SelectedAnalogValue)));
        RegistryControl(new TextViewController(R.id.tvValue, new IntegerToStringDataSourceAdapter(profile.SelectedAnalogRcData)));
        // The bar spans -500 to 500 around zero and shows the same SelectedAnalogRcData that
        // tvValue prints as an integer.
        RegistryControl(new ProgressBarController(R.id.pbValue, -500, 500, profile.SelectedAnalogRcData));
    }

    /**
     * Labels fifteen slots with keys 0 to 14 and one-based text, adding " #" when a slot's SrcCh
     * is non-zero, e.g. key 2 with SrcCh 5 reads "Slot 3 #"; AnalogTypes must hold at least
     * fifteen entries or the loop throws, and the labels are computed once per call.
     */
    private ArrayList<Dict> getSlotList() {
        ArrayList<Dict> slotList = new ArrayList<>();

        for (int i = 0; i < 15; i++) {
            slotList.add(new Dict(i, "Slot " + (i + 1) + (MyApplication.getCurrentProfile().AnalogTypes[i].SrcCh.get() != 0 ? " #" : "")));
        }
        return slotList;
    }
}
