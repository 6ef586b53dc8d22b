/*
 * Expert-level section for the per-axis low-pass filters of the current profile: a frequency field
 * bounded to 0..1000 and an enable toggle for each of roll, pitch and yaw. Each axis has its own
 * FiltersEn field, so the toggles share a bit position without sharing storage.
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

public class SSLowPassFiltersSection extends UISectionEx {
	public SSLowPassFiltersSection(Context context, IFavoriteSessionListenter iFavoriteSettingsFragment) {
		super(context, R.layout.f_ss_low_pass_filters,iFavoriteSettingsFragment, ViewLevel.Expert);
	}

	@Override
	protected void initialize(View v, Context context) {
		// Frequencies are raw integers 0..1000 with no scaling; one adapter bounds all three axes.
		NumericDataAdapter lpfBoundingAdapter = new NumericDataAdapter(0,1000);

		RegistryControl(new NumberEditController(R.id.etRollFreq, MyApplication.getCurrentProfile().getRoll().LpfFreq,lpfBoundingAdapter));
		RegistryControl(new NumberEditController(R.id.etPitchFreq, MyApplication.getCurrentProfile().getPitch().LpfFreq,lpfBoundingAdapter));
		RegistryControl(new NumberEditController(R.id.etYawFreq, MyApplication.getCurrentProfile().getYaw().LpfFreq, lpfBoundingAdapter));

		// Same bit position for every axis, because each toggle edits a different axis's FiltersEn
		// field; this section registers only this one bit of each field.
		final int FILTERS_EN_BIT = 3;
		RegistryControl(new ToogleEditController(R.id.tbRollEnable, MyApplication.getCurrentProfile().getRoll().FiltersEn,FILTERS_EN_BIT));
		RegistryControl(new ToogleEditController(R.id.tbPitchEnable, MyApplication.getCurrentProfile().getPitch().FiltersEn,FILTERS_EN_BIT));
		RegistryControl(new ToogleEditController(R.id.tbYawEnable, MyApplication.getCurrentProfile().getYaw().FiltersEn,FILTERS_EN_BIT));
	}
}
