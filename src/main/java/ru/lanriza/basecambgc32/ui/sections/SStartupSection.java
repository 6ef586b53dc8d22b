/*
 * Shows one startup option: a toggle bound to a single flag position,
 * SProtocol.FLAG1_POS_REMEBER_LAST_USED_PROFILE, in the current profile's GeneralFlags1.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;
import android.widget.ToggleButton;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;

public class SStartupSection extends UISectionEx {

    private ToggleButton tbRemeberLastUsedProfile;

    public SStartupSection(Context mContext, IFavoriteSessionListenter listenter) {
        super(mContext, R.layout.f_s_startup, listenter);
    }

    @Override
    protected void initialize(View mSectionView, Context mContext) {
        // GeneralFlags1 is passed together with a position constant, and that constant picks which
        // flag this toggle is tied to.
        RegistryControl(new ToogleEditController(R.id.tbRemeberLastUsedProfile, MyApplication.getCurrentProfile().GeneralFlags1, SProtocol.FLAG1_POS_REMEBER_LAST_USED_PROFILE));
    }
}
