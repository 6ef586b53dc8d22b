/*
 * Builds the trigger slot editor for advanced users: a slot spinner writes its index into
 * SelectedTriggerSlot, and six selectors built on that same value, each filled with one entry per
 * TriggerTypes element, drive the signal source spinner and five action spinners. All five action
 * spinners share one command list from ParamsUIFactory, which also turns SelectedTriggerAction
 * into text for spCurrentAction; the selected slot's RC data appears as a number and on a bar.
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
import ru.lanriza.basecambgc32.ui.sections.common.IntegerToStringDataSourceAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.IntegerToStringListDataSourceAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.ListEditController;
import ru.lanriza.basecambgc32.ui.sections.common.ProgressBarController;
import ru.lanriza.basecambgc32.ui.sections.common.TextViewController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.Dict;

public class AVTriggerTypeSection extends UISectionEx {
    public AVTriggerTypeSection(Context context, IFavoriteSessionListenter favoriteSessionListenter) {
        super(context, R.layout.f_av_trigger_type, favoriteSessionListenter, ViewLevel.AdvancedUser);
    }

    @Override
    protected void initialize(View pageView, Context context) {
        ArrayList<Dict> slotList = getSlotList();
        Profile profile = MyApplication.getCurrentProfile();
        DataSourceSelector<Integer> srcCh = new DataSourceSelector<>(profile.SelectedTriggerSlot);
        DataSourceSelector<Integer> action1 = new DataSourceSelector<>(profile.SelectedTriggerSlot);
        DataSourceSelector<Integer> action2 = new DataSourceSelector<>(profile.SelectedTriggerSlot);
        DataSourceSelector<Integer> action3 = new DataSourceSelector<>(profile.SelectedTriggerSlot);
        DataSourceSelector<Integer> action4 = new DataSourceSelector<>(profile.SelectedTriggerSlot);
        DataSourceSelector<Integer> action5 = new DataSourceSelector<>(profile.SelectedTriggerSlot);

        // Adding in array order keeps selector entry i aligned with TriggerTypes[i] and with key i
        // of the matching slot label.
        for (Profile.TriggerType triggerType : profile.TriggerTypes) {
            srcCh.add(triggerType.SrcCh);
            action1.add(triggerType.Action1);
            action2.add(triggerType.Action2);
            action3.add(triggerType.Action3);
            action4.add(triggerType.Action4);
            action5.add(triggerType.Action5);
        }

        RegistryControl(new ListEditController(R.id.spSlotToEdit, slotList, profile.SelectedTriggerSlot));
        ArrayList<Dict> srcCHList = ParamsUIFactory.getRCMapList(context);
        // One list instance backs all five action spinners and the current-action read-out, so an
        // action id maps to the same text in the editors and in the read-out.
        ArrayList<Dict> action = ParamsUIFactory.getCmdList(context);

        RegistryControl(new ListEditController(R.id.spSignalSource, srcCHList, srcCh));
        RegistryControl(new ListEditController(R.id.spAction1, action, action1));
        RegistryControl(new ListEditController(R.id.spAction2, action, action2));
        RegistryControl(new ListEditController(R.id.spAction3, action, action3));
        RegistryControl(new ListEditController(R.id.spAction4, action, action4));
        RegistryControl(new ListEditController(R.id.spAction5, action, action5));

        RegistryControl(new TextViewController(R.id.spCurrentAction, new IntegerToStringListDataSourceAdapter(profile.SelectedTriggerAction, action)));
        RegistryControl(new TextViewController(R.id.tvValue, new IntegerToStringDataSourceAdapter(profile.SelectedTriggerRcData)));
        // Same -500 to 500 range as the analog section's bar, fed from SelectedTriggerRcData,
        // which tvValue also prints.
        RegistryControl(new ProgressBarController(R.id.pbValue, -500, 500, profile.SelectedTriggerRcData));
    }

    /**
     * Ten slots here against fifteen in the analog section: keys 0 to 9 labelled "Slot 1" to "Slot
     * 10", with " #" appended when the slot's SrcCh is non-zero; TriggerTypes needs at least ten
     * entries, and labels are computed once per call.
     */
    private ArrayList<Dict> getSlotList() {
        ArrayList<Dict> slotList = new ArrayList<>();

        for (int i = 0; i < 10; i++) {
            slotList.add(new Dict(i, "Slot " + (i + 1) + (MyApplication.getCurrentProfile().TriggerTypes[i].SrcCh.get() != 0 ? " #" : "")));
        }
        return slotList;
    }
}
