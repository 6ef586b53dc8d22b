/*
 * Binds buzzer options at the advanced-user view level. Toggles map to single positions of the
 * profile's BeeperModes field, a volume edit accepts 0..255, and one more toggle maps to position
 * 3 of GeneralFlags1. Positions 4 to 6 of BeeperModes are not bound here.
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

public class SBuzzerSection extends UISectionEx
{


	
	public SBuzzerSection(Context context,IFavoriteSessionListenter favoriteSessionListenter)
	{
		super(context,R.layout.f_s_buzzer,favoriteSessionListenter,ViewLevel.AdvancedUser);
		
		
	}

	@Override
	protected void initialize(View view, Context context)
	{
		 // Each toggle gives its flag position explicitly: confirmation uses 1 and calibration
		 // uses 0, so list order does not follow bit order.
		 RegistryControl(new ToogleEditController(R.id.tbCmdConfirmation,MyApplication.getCurrentProfile().BeeperModes,1));
		 RegistryControl(new ToogleEditController(R.id.tbCalibration,MyApplication.getCurrentProfile().BeeperModes,0));
		 RegistryControl(new ToogleEditController(R.id.tbErrors,MyApplication.getCurrentProfile().BeeperModes,2));
		 RegistryControl(new ToogleEditController(R.id.tbAlarms,MyApplication.getCurrentProfile().BeeperModes,3));
		 
		 // Position 7 is the highest of the BeeperModes positions bound here.
		 RegistryControl(new ToogleEditController(R.id.tbBeepWithMotors,MyApplication.getCurrentProfile().BeeperModes,7));
		
		 
		 // Volume is limited to 0..255, the range of one unsigned byte.
		 RegistryControl(new NumberEditController(R.id.etVolume,MyApplication.getCurrentProfile().BeeperVolume,new NumericDataAdapter(0,255)));

		 // This position 3 is in GeneralFlags1, a separate field from position 3 of BeeperModes
		 // used by the alarms toggle.
		 RegistryControl(new ToogleEditController(R.id.tbBlinkProfileNumber,MyApplication.getCurrentProfile().GeneralFlags1,3));
	}

}
