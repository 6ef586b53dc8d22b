/*
 * Binds three auto-detection switches, available at the advanced-user view level, to single flag
 * positions of the current profile. The upside-down option uses a named position in GeneralFlags1,
 * and the other two use positions 5 and 6 of ProfileFlags1.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;

public class SAutoDetectionSection extends UISectionEx
{


	public SAutoDetectionSection(Context context,IFavoriteSessionListenter favoriteSessionListenter)
	{
		super(context,R.layout.f_s_auto_detection,favoriteSessionListenter,ViewLevel.AdvancedUser);
		
		
	}

	@Override
	protected void initialize(View view, Context context)
	{
		 // Its flag position comes from a named protocol constant, while the two toggles below
		 // give literal positions.
		 RegistryControl(new ToogleEditController(R.id.tbUpsideDownAuto,MyApplication.getCurrentProfile().GeneralFlags1,SProtocol.FLAG1_POS_UPSIDE_DOWN_AUTO));
		 // Positions 5 and 6 of ProfileFlags1 are bound here, so another control using them would
		 // edit the same flags.
		 RegistryControl(new ToogleEditController(R.id.tbBreifcaseAutoDetection,MyApplication.getCurrentProfile().ProfileFlags1,5));
		 RegistryControl(new ToogleEditController(R.id.tbUpsideDownAutoRotate,MyApplication.getCurrentProfile().ProfileFlags1,6));
		 


		 
	}

}
