/*
 * Binds the current profile's notch filter settings to an expert-level section. Each of the roll,
 * pitch and yaw axes has three filters, and each filter has a frequency, a width, a gain and an
 * on/off toggle. The layout and view level go to the superclass constructor. initialize then
 * registers one controller per widget id, pairing the widget with a profile field and, for
 * numbers, a shared adapter. It registers thirty-six controllers in all: twenty-seven numeric and
 * nine toggles.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;

public class SSNotchFiltersSection extends UISectionEx {

    public SSNotchFiltersSection(Context mContext, IFavoriteSessionListenter listenter) {
        // Passes ViewLevel.Expert as the view level along with this section's layout, and hands
        // the listener on unchanged.
        super(mContext, R.layout.f_ss_notch_filters, listenter, ViewLevel.Expert);
    }

    @Override
    protected void initialize(View mSectionView, Context mContext) {
        // One adapter object, with range 0 to 250, pattern "0" and factor 2.0, is shared by all
        // nine frequency controllers, so editing its arguments here changes every frequency field
        // at once.
        NumericDataAdapter freg = new NumericDataAdapter(0, 250, "0",2.0F);
        // Each profile field is read once, when initialize runs, so a controller stays bound to
        // the field object of the profile that was current at that moment. The digit in the widget
        // id matches the notch number: etRollFreq1 goes to Notch1Freq.
        RegistryControl(new NumberEditController(R.id.etRollFreq1, MyApplication.getCurrentProfile().getRoll().Notch1Freq, freg));
        RegistryControl(new NumberEditController(R.id.etRollFreq2, MyApplication.getCurrentProfile().getRoll().Notch2Freq, freg));
        RegistryControl(new NumberEditController(R.id.etRollFreq3, MyApplication.getCurrentProfile().getRoll().Notch3Freq, freg));

        RegistryControl(new NumberEditController(R.id.etPitchFreq1, MyApplication.getCurrentProfile().getPitch().Notch1Freq, freg));
        RegistryControl(new NumberEditController(R.id.etPitchFreq2, MyApplication.getCurrentProfile().getPitch().Notch2Freq, freg));
        RegistryControl(new NumberEditController(R.id.etPitchFreq3, MyApplication.getCurrentProfile().getPitch().Notch3Freq, freg));

        RegistryControl(new NumberEditController(R.id.etYawFreq1, MyApplication.getCurrentProfile().getYaw().Notch1Freq, freg));
        RegistryControl(new NumberEditController(R.id.etYawFreq2, MyApplication.getCurrentProfile().getYaw().Notch2Freq, freg));
        RegistryControl(new NumberEditController(R.id.etYawFreq3, MyApplication.getCurrentProfile().getYaw().Notch3Freq, freg));

        // The width adapter has a 0 to 255 range and no pattern or factor, and it is shared by the
        // nine width fields.
        NumericDataAdapter width=new NumericDataAdapter(0,255);

        RegistryControl(new NumberEditController(R.id.etRollWidth1, MyApplication.getCurrentProfile().getRoll().Notch1Width, width));
        RegistryControl(new NumberEditController(R.id.etRollWidth2,MyApplication.getCurrentProfile().getRoll().Notch2Width,  width));
        RegistryControl(new NumberEditController(R.id.etRollWidth3,MyApplication.getCurrentProfile().getRoll().Notch3Width,  width));

        RegistryControl(new NumberEditController(R.id.etPitchWidth1, MyApplication.getCurrentProfile().getPitch().Notch1Width, width));
        RegistryControl(new NumberEditController(R.id.etPitchWidth2,MyApplication.getCurrentProfile().getPitch().Notch2Width,  width));
        RegistryControl(new NumberEditController(R.id.etPitchWidth3,MyApplication.getCurrentProfile().getPitch().Notch3Width,  width));

        RegistryControl(new NumberEditController(R.id.etYawWidth1, MyApplication.getCurrentProfile().getYaw().Notch1Width, width));
        RegistryControl(new NumberEditController(R.id.etYawWidth2,MyApplication.getCurrentProfile().getYaw().Notch2Width,  width));
        RegistryControl(new NumberEditController(R.id.etYawWidth3,MyApplication.getCurrentProfile().getYaw().Notch3Width,  width));

        // Gain is the only range here that goes below zero, and one adapter serves all nine gain
        // fields.
        NumericDataAdapter gain = new NumericDataAdapter(-100, 100);

        RegistryControl(new NumberEditController(R.id.etRollGain1,MyApplication.getCurrentProfile().getRoll().Notch1Gain,gain));
        RegistryControl(new NumberEditController(R.id.etRollGain2,MyApplication.getCurrentProfile().getRoll().Notch2Gain,gain));
        RegistryControl(new NumberEditController(R.id.etRollGain3,MyApplication.getCurrentProfile().getRoll().Notch3Gain,gain));

        RegistryControl(new NumberEditController(R.id.etPitchGain1,MyApplication.getCurrentProfile().getPitch().Notch1Gain,gain));
        RegistryControl(new NumberEditController(R.id.etPitchGain2,MyApplication.getCurrentProfile().getPitch().Notch2Gain,gain));
        RegistryControl(new NumberEditController(R.id.etPitchGain3,MyApplication.getCurrentProfile().getPitch().Notch3Gain,gain));

        RegistryControl(new NumberEditController(R.id.etYawGain1,MyApplication.getCurrentProfile().getYaw().Notch1Gain,gain));
        RegistryControl(new NumberEditController(R.id.etYawGain2,MyApplication.getCurrentProfile().getYaw().Notch2Gain,gain));
        RegistryControl(new NumberEditController(R.id.etYawGain3,MyApplication.getCurrentProfile().getYaw().Notch3Gain,gain));

        // Toggles take no adapter. All three toggles of an axis are tied to the same FiltersEn
        // field, and the third argument, 0, 1 or 2, picks which filter each one stands for, so
        // tbRollEnabled1 uses 0.
        RegistryControl(new ToogleEditController(R.id.tbRollEnabled1,MyApplication.getCurrentProfile().getRoll().FiltersEn,0));
        RegistryControl(new ToogleEditController(R.id.tbRollEnabled2, MyApplication.getCurrentProfile().getRoll().FiltersEn,1));
        RegistryControl(new ToogleEditController(R.id.tbRollEnabled3,MyApplication.getCurrentProfile().getRoll().FiltersEn,2));

        // Pitch toggles use the same 0-to-2 indexing against the pitch profile's own FiltersEn.
        RegistryControl(new ToogleEditController(R.id.tbPitchEnabled1,MyApplication.getCurrentProfile().getPitch().FiltersEn,0));
        RegistryControl(new ToogleEditController(R.id.tbPitchEnabled2, MyApplication.getCurrentProfile().getPitch().FiltersEn,1));
        RegistryControl(new ToogleEditController(R.id.tbPitchEnabled3,MyApplication.getCurrentProfile().getPitch().FiltersEn,2));

        // Yaw toggles follow the same indexing against the yaw FiltersEn.
        RegistryControl(new ToogleEditController(R.id.tbYawEnabled1,MyApplication.getCurrentProfile().getYaw().FiltersEn,0));
        RegistryControl(new ToogleEditController(R.id.tbYawEnabled2, MyApplication.getCurrentProfile().getYaw().FiltersEn,1));
        RegistryControl(new ToogleEditController(R.id.tbYawEnabled3,MyApplication.getCurrentProfile().getYaw().FiltersEn,2));
    }
}
