/*
 * Binds two on/off settings of the current profile: the I2cInternalPullups field, with 0 as the
 * third argument, and the emergency-stop flag inside GeneralFlags1.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;

public class HSMiscSettingsSection extends UISectionEx {

    public HSMiscSettingsSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_hs_misc_settings, listener, ViewLevel.Developer);
    }

    @Override
    protected void initialize(View sectionsView, Context context) {

        this.RegistryControl(new ToogleEditController(R.id.tbI2CHighSpeed, MyApplication
                .getCurrentProfile().I2cInternalPullups, 0));

        // GeneralFlags1 is also bound by two toggles in HSFrameIMUSensorSection, so this section
        // and that one edit one shared profile field.
        this.RegistryControl(new ToogleEditController(R.id.tbEmergencyStop, MyApplication
                .getCurrentProfile().GeneralFlags1, SProtocol.FLAG1_POS_EMERGENCY_STOP));
    }

}
