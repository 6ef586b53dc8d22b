/*
 * Edits how RC is mixed into the flight controller channels for roll and pitch. Each RcMixFc value
 * is split in two: a spinner, filled from the rc_mix_channels array, sets bits 6 to 7, and a
 * number field sets bits 0 to 5. The section passes ViewLevel.AdvancedUser to its base.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;
import ru.lanriza.basecambgc32.ui.sections.common.IntegerToIntegerDataSourceAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.ListEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.Dict;

public class RCMixChannelsSection extends UISectionEx {

    public RCMixChannelsSection(final Context context, IFavoriteSessionListenter favoriteSessionListenter) {
        super(context, R.layout.f_rc_mix_channels, favoriteSessionListenter, ViewLevel.AdvancedUser);
    }

    @Override
    protected void initialize(View inflate, Context context) {
        ArrayList<Dict> rcAxisMixList = ParamsUIFactory.getResourceList(context, R.array.rc_mix_channels);
        // The trailing 6 and 7 give the bit range this spinner edits. The number field below uses
        // bits 0 to 5, so the two never overlap.
        RegistryControl(new ListEditController(R.id.spMixRoll, rcAxisMixList, MyApplication.getCurrentProfile().getRoll().RcMixFc, 6, 7));
        RegistryControl(new ListEditController(R.id.spMixPitch, rcAxisMixList, MyApplication.getCurrentProfile().getPitch().RcMixFc, 6, 7));

        // The range 0 to 63 is exactly what six bits can hold. With the multiplier, raw 63 shows
        // as 63 × 1.5873016 ≈ 100, and raw 32 as about 51.
        NumericDataAdapter rcMixAdapter = new NumericDataAdapter(0, 63, "0", 1.5873016f);

        // The adapter exposes only bits 0 to 5 of RcMixFc to the number controller, so editing the
        // amount leaves bits 6 to 7 as they were.
        RegistryControl(new NumberEditController(R.id.etRollMixValue, new IntegerToIntegerDataSourceAdapter(MyApplication.getCurrentProfile().getRoll().RcMixFc, 0, 5), rcMixAdapter));
        RegistryControl(new NumberEditController(R.id.etPitchMixValue, new IntegerToIntegerDataSourceAdapter(MyApplication.getCurrentProfile().getPitch().RcMixFc, 0, 5), rcMixAdapter));
    }
}
