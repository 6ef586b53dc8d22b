/*
 * Adds an advanced-user section with two toggle buttons, tbUseFrameIMU and tbOffsetCorrection,
 * both editing the current profile's ProfileFlags1 and told apart by the third argument, 4 and 7.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;

public class FCAdvancedSettingsSection extends UISectionEx {
    public FCAdvancedSettingsSection(Context context, IFavoriteSessionListenter favoriteSessionListenter) {
        super(context, R.layout.f_fc_advanced_settings, favoriteSessionListenter, ViewLevel.AdvancedUser);
    }

    @Override
    protected void initialize(View pageView, Context context) {
        // The profile is read when initialize runs, so both controls bind to the ProfileFlags1
        // object current at that moment.
        RegistryControl(new ToogleEditController(R.id.tbUseFrameIMU, MyApplication.getCurrentProfile().ProfileFlags1, 4));
        RegistryControl(new ToogleEditController(R.id.tbOffsetCorrection, MyApplication.getCurrentProfile().ProfileFlags1, 7));
    }
}
