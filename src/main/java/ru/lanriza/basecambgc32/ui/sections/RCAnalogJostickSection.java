/*
 * Binds three toggle buttons to single flags in the current profile's ProfileFlags1, one for each
 * of the ADC1, ADC2 and ADC3 auto detection settings. The SProtocol constant passed to each
 * controller picks which flag it edits.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;

public class RCAnalogJostickSection extends UISectionEx {

    public RCAnalogJostickSection(final Context context, IFavoriteSessionListenter favoriteSessionListenter) {
        super(context, R.layout.f_rc_analog_joystick, favoriteSessionListenter);
    }

    @Override
    protected void initialize(View inflate, Context context) {
        // All three controllers share the same ProfileFlags1 source of the profile that
        // getCurrentProfile returns when initialize runs. Only the flag constant tells them apart.
        RegistryControl(new ToogleEditController(R.id.tb_adc1, MyApplication.getCurrentProfile().ProfileFlags1, SProtocol.FLAG1_POS_ADC1_AUTO_DETECTION));
        RegistryControl(new ToogleEditController(R.id.tb_adc2, MyApplication.getCurrentProfile().ProfileFlags1, SProtocol.FLAG1_POS_ADC2_AUTO_DETECTION));
        RegistryControl(new ToogleEditController(R.id.tb_adc3, MyApplication.getCurrentProfile().ProfileFlags1, SProtocol.FLAG1_POS_ADC3_AUTO_DETECTION));
    }
}
