/*
 * Binds the external flight-controller gain of the current profile for roll and pitch, within
 * -127..127, at the expert view level. No yaw gain is bound.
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

public class SExtFCGainSection extends UISectionEx
{


	public SExtFCGainSection(Context context,IFavoriteSessionListenter favoriteSessionListenter)
	{
		super(context,R.layout.f_s_external_fc_gain,favoriteSessionListenter,ViewLevel.Expert);
		
		
	}
	
	
	/**
	 * ±127 keeps the gain in a signed byte with -128 left out.
	 */
	private static final int MIN_FC_GAIN = -127;
	private static final int MAX_FC_GAIN = 127;

	@Override
	protected void initialize(View view, Context context)
	{
		

		 // Each axis gets its own adapter instance, but both use the same bounds.
		 RegistryControl(new NumberEditController(R.id.etExtFCRoll,MyApplication.getCurrentProfile().getRoll().ExtFcGain,new NumericDataAdapter(MIN_FC_GAIN,MAX_FC_GAIN)));
		 RegistryControl(new NumberEditController(R.id.etExtFCPitch,MyApplication.getCurrentProfile().getPitch().ExtFcGain,new NumericDataAdapter(MIN_FC_GAIN,MAX_FC_GAIN)));
		 
		 
	}

}
