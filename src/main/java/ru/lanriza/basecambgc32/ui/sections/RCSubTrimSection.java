/*
 * Edits the roll, pitch and yaw RC trim of the current profile within ±127, shown only at the
 * advanced-user view level. The title view's auto action derives the trims from live RC readings.
 * For each axis with a defined reading, the new trim is the old trim plus 1500 minus the reading,
 * clamped to the range. An axis without a reading gets trim 0. After all three axes are handled,
 * one settings write is scheduled.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.protocol.common.DeviceSettingSection;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.basecambgc32.widget.RCDataView;
import ru.lanriza.basecambgc32.widget.TitleView;

public class RCSubTrimSection extends UISectionEx
{
	/**
	 * ±127 is the signed-byte range with -128 left out, so the trim is symmetric.
	 */
	private static final int MIN_TRIM = -((1<<7)-1);
	private static final int MAX_TRIM = (1<<7)-1;
	
	public RCSubTrimSection(Context context,IFavoriteSessionListenter favoriteSessionListenter)
	{
		super(context,R.layout.f_rc_sub_trim,favoriteSessionListenter,ViewLevel.AdvancedUser);
		

		
	}

	@Override
	protected void initialize(View view, Context context)
	{
		// All three trim fields share this one adapter and its range.
		NumericDataAdapter trimAdapter=new NumericDataAdapter(MIN_TRIM,MAX_TRIM);
	    RegistryControl(new NumberEditController(R.id.etRollTrim,MyApplication.getCurrentProfile().getRoll().RcTrim,trimAdapter));
	    RegistryControl(new NumberEditController(R.id.etPitchTrim,MyApplication.getCurrentProfile().getPitch().RcTrim,trimAdapter));
	    RegistryControl(new NumberEditController(R.id.etYawTrim,MyApplication.getCurrentProfile().getYaw().RcTrim,trimAdapter));
	    
	    getTitleView().setOnAutoClickListener(new TitleView.OnAutoClickListener()
	    {
			
			@Override
			public void onAutoClick()
			{
		    	// Without version information the auto action does nothing, so it neither changes
		    	// trims nor schedules a write.
		    	if(MyApplication.getVersionInfo()==null)return;
				
				
	      		// Only a reading above DATA_UNDEFINED counts as live input for this axis.
	      		if(MyApplication.getCurRealtimeData().getRoll().getRc()>RCDataView.DATA_UNDEFINED)
	      		{
	      			// Adds the reading's offset from 1500 to the stored trim: trim 10 with a
	      			// reading of 1520 gives 10 + 1500 - 1520 = -10.
	      			int trim=MyApplication.getCurrentProfile().getRoll().RcTrim.get()+1500-MyApplication.getCurRealtimeData().getRoll().getRc();
	      			// A far-off reading saturates: trim 0 with a reading of 1300 gives 200, which
	      			// is clamped to 127.
	      			trim=BatteryScreenController.clamp(trim,MIN_TRIM,MAX_TRIM);
	  	      		MyApplication.getCurrentProfile().getRoll().RcTrim.set(trim);
	      		}
	      		else
	      		{
	      			// With no live reading the axis trim is reset to 0 rather than left unchanged.
	      			MyApplication.getCurrentProfile().getRoll().RcTrim.set(0);
	      		}
	      		
	      		if(MyApplication.getCurRealtimeData().getPitch().getRc()>RCDataView.DATA_UNDEFINED)
	      		{
	      			int trim=MyApplication.getCurrentProfile().getPitch().RcTrim.get()+1500-MyApplication.getCurRealtimeData().getPitch().getRc();
	      			trim=BatteryScreenController.clamp(trim,MIN_TRIM,MAX_TRIM);
	  	      		MyApplication.getCurrentProfile().getPitch().RcTrim.set(trim);
	      		}
	      		else
	      		{
	      			MyApplication.getCurrentProfile().getPitch().RcTrim.set(0);
	      		}
	      		
	      		if(MyApplication.getCurRealtimeData().getYaw().getRc()>RCDataView.DATA_UNDEFINED)
	      		{
	      			int trim=MyApplication.getCurrentProfile().getYaw().RcTrim.get()+1500-MyApplication.getCurRealtimeData().getYaw().getRc();
	      			trim=BatteryScreenController.clamp(trim,MIN_TRIM,MAX_TRIM);
	  	      		MyApplication.getCurrentProfile().getYaw().RcTrim.set(trim);
	      		}
	      		else
	      		{
	      			MyApplication.getCurrentProfile().getYaw().RcTrim.set(0);
	      		}
	      		
				LogUtils.LOGV("RCSubTrimSection","RCSubTrimSection update called!");
				// A single write covers all three axis updates, and it is scheduled even when
				// every axis was only reset to 0.
				deviceOperationService.scheduleWriteCommand(DeviceSettingSection.DEFAULT,"RCSubTrimSection update called");
			}
	    	
	    	
	    	
	    });
	    
	}

}
