/*
 * Expert-level section editing the D-term low-pass filter frequency for roll, pitch and yaw of the
 * current profile. All three fields share one adapter, so they have the same stored range of 0..60
 * and the same display scaling.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;

public class SSDTermLPFSection extends UISectionEx {
	/**
	 * Stored bounds for each axis's DTermLpfFreq field.
	 */
	private static final int MIN_DTERM_VALUE = 0;
	private static final int MAX_DTERM_VALUE = 60;
	/**
	 * Passed to the adapter as its scale factor, together with the whole-number format "0".
	 */
	private static final float DTERM_MULTIPLIER = 10.0f;

	public SSDTermLPFSection(Context context, IFavoriteSessionListenter iFavoriteSettingsFragment) {
		super(context, R.layout.f_ss_dterm_lpf,iFavoriteSettingsFragment, ViewLevel.Expert);
	}

	@Override
	protected void initialize(View v, Context context) {
		// One adapter for all three axes, so a change to range or scale applies to every axis at
		// once.
		NumericDataAdapter adapter = new NumericDataAdapter(MIN_DTERM_VALUE, MAX_DTERM_VALUE, "0", DTERM_MULTIPLIER);
		
		RegistryControl(new NumberEditController(R.id.dTermLPFRoll, MyApplication.getCurrentProfile().getRoll().DTermLpfFreq,adapter));
		RegistryControl(new NumberEditController(R.id.dTermLPFPitch, MyApplication.getCurrentProfile().getPitch().DTermLpfFreq,adapter));
		RegistryControl(new NumberEditController(R.id.dTermLPFYaw, MyApplication.getCurrentProfile().getYaw().DTermLpfFreq, adapter));
	}
}
