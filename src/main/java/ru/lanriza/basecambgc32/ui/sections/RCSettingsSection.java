/*
 * Binds the current profile's remote-control settings to fields in the section layout. These are
 * the per-axis speed, low-pass filter, minimum and maximum angle and initial angle for roll, pitch
 * and yaw, plus a profile-wide deadband and expo rate. Each NumberEditController pairs a view id
 * with a profile value and a NumericDataAdapter that carries the allowed range. The initial-angle
 * adapter also carries a display format and a unit. All bindings are registered in initialize.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.ui.sections.common.CurveViewController;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;

public class RCSettingsSection extends UISectionEx
{
	static final int RC_MIN_SPEED = 0;
	static final int RC_MAX_SPEED = 255;

	static final int RC_MIN_LPF = 0;
	static final int RC_MAX_LPF = 16;


	/**
	 * Minimum and maximum RC angles share these bounds, given in whole units rather than the raw
	 * gimbal units used for the initial angle.
	 */
	public static final int RC_MIN_ANGLE = -720;
	public static final int RC_MAX_ANGLE = 720;


	/**
	 * ±32767 is the signed 16-bit range, so the raw initial angle never leaves a short.
	 */
	public static final int RC_INIT_MIN_ANGLE = -((1<<15) - 1);
	public static final int RC_INIT_MAX_ANGLE = ((1<<15) - 1);
	
	static final String RC_INIT_ANGLE_FORMAT = "0.00";
	/**
	 * One raw step is 360/16384 degrees, so raw 4096 corresponds to 90 degrees and raw 32767 to
	 * about 719.98 degrees, just inside the ±720 bound above.
	 */
	static final float RC_INIT_ANGLE_UNIT = (float)(360.0/0x4000);//gimbal unit
	
	private static final int RC_DEADBAND_MIN = 0;

	private static final int RC_DEADBAND_MAX = 255;
	private static final int RC_EXPO_MIN = 0;

	private static final int RC_EXPO_MAX = 100;

	public RCSettingsSection(Context context,IFavoriteSessionListenter favoriteSessionListenter)
	{
		super(context,R.layout.f_rc_settings,favoriteSessionListenter);
	}

	@Override
	protected void initialize(View view, Context context)
	{
		{
			// The same range applies to all three axes, so one adapter instance is passed to each
			// of their controllers.
			NumericDataAdapter speedAdapter=new NumericDataAdapter(RC_MIN_SPEED,RC_MAX_SPEED);
		    RegistryControl(new NumberEditController(R.id.etRollSpeed,MyApplication.getCurrentProfile().getRoll().RcSpeed,speedAdapter));
		    RegistryControl(new NumberEditController(R.id.etPitchSpeed,MyApplication.getCurrentProfile().getPitch().RcSpeed,speedAdapter));
		    RegistryControl(new NumberEditController(R.id.etYawSpeed,MyApplication.getCurrentProfile().getYaw().RcSpeed,speedAdapter));
		}

		{
			NumericDataAdapter lpfAdapter=new NumericDataAdapter(RC_MIN_LPF,RC_MAX_LPF);
		    RegistryControl(new NumberEditController(R.id.etRollLPF,MyApplication.getCurrentProfile().getRoll().RcLpf,lpfAdapter));
		    RegistryControl(new NumberEditController(R.id.etPitchLPF,MyApplication.getCurrentProfile().getPitch().RcLpf,lpfAdapter));
		    RegistryControl(new NumberEditController(R.id.etYawLPF,MyApplication.getCurrentProfile().getYaw().RcLpf,lpfAdapter));
			
		}

		{
			// One adapter serves both the minimum and the maximum fields of every axis, so both
			// ends share the -720..720 bound.
			NumericDataAdapter angleAdapter=new NumericDataAdapter(RC_MIN_ANGLE,RC_MAX_ANGLE);
		    RegistryControl(new NumberEditController(R.id.etRollMinAngle,MyApplication.getCurrentProfile().getRoll().RcMinAngle,angleAdapter));
		    RegistryControl(new NumberEditController(R.id.etPitchMinAngle,MyApplication.getCurrentProfile().getPitch().RcMinAngle,angleAdapter));
		    RegistryControl(new NumberEditController(R.id.etYawMinAngle,MyApplication.getCurrentProfile().getYaw().RcMinAngle,angleAdapter));
		    RegistryControl(new NumberEditController(R.id.etRollMaxAngle,MyApplication.getCurrentProfile().getRoll().RcMaxAngle,angleAdapter));
		    RegistryControl(new NumberEditController(R.id.etPitchMaxAngle,MyApplication.getCurrentProfile().getPitch().RcMaxAngle,angleAdapter));
		    RegistryControl(new NumberEditController(R.id.etYawMaxAngle,MyApplication.getCurrentProfile().getYaw().RcMaxAngle,angleAdapter));
		}
		{
			// Unlike the other adapters, this one also takes a "0.00" format and a degree-per-step
			// unit, which the whole-unit adapters above do not.
			NumericDataAdapter initAngleAdapter=new NumericDataAdapter(RC_INIT_MIN_ANGLE,RC_INIT_MAX_ANGLE,RC_INIT_ANGLE_FORMAT,RC_INIT_ANGLE_UNIT);
		    RegistryControl(new NumberEditController(R.id.etRollInitAngle,MyApplication.getCurrentProfile().getRoll().RcMemoryAngle,initAngleAdapter));
		    RegistryControl(new NumberEditController(R.id.etPitchInitAngle,MyApplication.getCurrentProfile().getPitch().RcMemoryAngle,initAngleAdapter));
		    RegistryControl(new NumberEditController(R.id.etYawInitAngle,MyApplication.getCurrentProfile().getYaw().RcMemoryAngle,initAngleAdapter));
		}
		
	    // Deadband and expo are single profile-wide values rather than per-axis values, so each
	    // gets its own adapter.
	    RegistryControl(new NumberEditController(R.id.etDdbndArndCntr,MyApplication.getCurrentProfile().RcDeadband, new NumericDataAdapter(RC_DEADBAND_MIN, RC_DEADBAND_MAX)));
	    RegistryControl(new NumberEditController(R.id.etExpoCurve,MyApplication.getCurrentProfile().RcExpoRate, new NumericDataAdapter(RC_EXPO_MIN, RC_EXPO_MAX)));	    
		// The curve view is given the same deadband and expo sources as the two edit fields above,
		// so both controls work on the same profile values.
		RegistryControl(new CurveViewController(R.id.llExpoCurve,MyApplication.getCurrentProfile().RcDeadband, MyApplication.getCurrentProfile().RcExpoRate));
	    
	    
	}


}
