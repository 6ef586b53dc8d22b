/*
 * Expert-level section for the adaptive PID settings of the current profile. Three toggles turn
 * adaptation on per axis, each addressing its own bit position in the one AdaptivePIDEnabled
 * field. Three number fields set the RMS error threshold, attenuation rate and recovery factor,
 * each bounded by the range constants declared in the class.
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

public class SSAdaptivePIDGainsSection extends UISectionEx {
	/**
	 * Bit positions inside AdaptivePIDEnabled for roll, pitch and yaw; they must stay distinct
	 * because all three toggles edit the same field.
	 */
	private static final int EN_BIT_POS_ROLL = 0;
	private static final int EN_BIT_POS_PITCH = 1;
	private static final int EN_BIT_POS_YAW = 2;

	/**
	 * The threshold and the attenuation rate both accept the full byte range 0..255.
	 */
	private static final int RMS_ERROR_THRESHOLD_MIN = 0;
	private static final int RMS_ERROR_THRESHOLD_MAX = 255;

	private static final int ATTENUATION_RATE_MIN = 0;
	private static final int ATTENUATION_RATE_MAX = 255;

	/**
	 * The recovery factor is held to the narrower range 0..10.
	 */
	private static final int RECOVERY_FACTOR_MIN = 0;
	private static final int RECOVERY_FACTOR_MAX = 10;

	public SSAdaptivePIDGainsSection(Context context, IFavoriteSessionListenter iFavoriteSettingsFragment) {
		super(context, R.layout.f_ss_adaptive_pid_gains,iFavoriteSettingsFragment, ViewLevel.Expert);
	}

	@Override
	protected void initialize(View v, Context context) {
		// Each toggle is handed the same AdaptivePIDEnabled object with a different bit position,
		// so the three switches combine into one stored value.
		RegistryControl(new ToogleEditController(R.id.tbRollAdapt, MyApplication.getCurrentProfile().AdaptivePIDEnabled,EN_BIT_POS_ROLL));
		RegistryControl(new ToogleEditController(R.id.tbPitchAdapt, MyApplication.getCurrentProfile().AdaptivePIDEnabled,EN_BIT_POS_PITCH));
		RegistryControl(new ToogleEditController(R.id.tbYawAdapt, MyApplication.getCurrentProfile().AdaptivePIDEnabled,EN_BIT_POS_YAW));

		RegistryControl(new NumberEditController(R.id.etRMSerrorThreshold, MyApplication.getCurrentProfile().AdaptivePIDThreshold,
						new NumericDataAdapter(RMS_ERROR_THRESHOLD_MIN, RMS_ERROR_THRESHOLD_MAX)));

		RegistryControl(new NumberEditController(R.id.etAttenuationRate, MyApplication.getCurrentProfile().AdaptivePIDRate,
						new NumericDataAdapter(ATTENUATION_RATE_MIN, ATTENUATION_RATE_MAX)));
		RegistryControl(new NumberEditController(R.id.etRecoveryFactor, MyApplication.getCurrentProfile().AdaptivePIDRecoveryFactor,
						new NumericDataAdapter(RECOVERY_FACTOR_MIN, RECOVERY_FACTOR_MAX)));
	}
}
