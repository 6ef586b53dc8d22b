/*
 * Expert-level section for two per-axis gains of the current profile: the outer P value and the
 * PID gain multiplier for roll, pitch and yaw. Each kind uses one adapter shared by its three axis
 * fields. Outer P is a plain 0..255 integer, while the gain field is scaled for display with two
 * decimals through GAIN_MULTIPLIER and a 0.1 offset.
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

public class SSAdditionalPIDGainsSection extends UISectionEx {
	/**
	 * Stored range for the gain multiplier fields; the lower bound of 1 keeps a stored gain of
	 * zero from being entered.
	 */
	public static final int GAIN_MIN = 1;
	public static final int GAIN_MAX = 255;
	/**
	 * A stored gain of 1..255 is displayed as 0.1 plus 0.02 times it, the 0.1f passed alongside
	 * being the adapter's constant, giving 0.12..5.20; for example 45 shows as "1.00".
	 */
	public static final float GAIN_MULTIPLIER = (float) 0.02;

	private final static float I_MULTIPLIER = (float) 0.01;

	public SSAdditionalPIDGainsSection(Context context, IFavoriteSessionListenter iFavoriteSettingsFragment) {
		super(context, R.layout.f_ss_additional_pid_gains, iFavoriteSettingsFragment, ViewLevel.Expert);
	}

	@Override
	protected void initialize(View v, Context context) {
		
		// Outer P values are edited as raw integers 0..255 with no scaling; one adapter instance
		// serves all three axes.
		NumericDataAdapter OuterPBoundingAdapter = new NumericDataAdapter(0,255);

		RegistryControl(new NumberEditController(R.id.rollP, MyApplication.getCurrentProfile().getRoll().OuterP,
						OuterPBoundingAdapter));
		RegistryControl(new NumberEditController(R.id.pitchP, MyApplication.getCurrentProfile().getPitch().OuterP,
						OuterPBoundingAdapter));
		RegistryControl(new NumberEditController(R.id.yawP, MyApplication.getCurrentProfile().getYaw().OuterP,
						OuterPBoundingAdapter));

		// The "0.00" format shows two decimals, fine enough for the 0.02 step between adjacent
		// stored values.
		NumericDataAdapter PIDGainBoundingAdapter = new NumericDataAdapter(GAIN_MIN, GAIN_MAX, "0.00", GAIN_MULTIPLIER, 0.1f);
		RegistryControl(new NumberEditController(R.id.rollM, MyApplication.getCurrentProfile().getRoll().PIDGain, PIDGainBoundingAdapter));
		RegistryControl(new NumberEditController(R.id.pitchM, MyApplication.getCurrentProfile().getPitch().PIDGain, PIDGainBoundingAdapter));
		RegistryControl(new NumberEditController(R.id.yawM, MyApplication.getCurrentProfile().getYaw().PIDGain, PIDGainBoundingAdapter));
	}
}
