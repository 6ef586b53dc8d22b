/*
 * Lets the user assign a command to each menu-button gesture, one to five clicks and a long press,
 * each saved in its own MenuCmd field of the current profile. A single command list, built once
 * from the context, backs all six selectors.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;
import ru.lanriza.basecambgc32.ui.sections.common.ListEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.Dict;

public class SMenuButtonSection extends UISectionEx {
	public SMenuButtonSection(Context context, IFavoriteSessionListenter iFavoriteSettingsFragment) {
		super(context, R.layout.f_menu_button,iFavoriteSettingsFragment);
	}

	@Override
	protected void initialize(View v, Context context) {
		// Sharing one list means every gesture offers the same commands in the same order, so one
		// stored value means the same command in any slot.
		ArrayList<Dict> cmdsList = ParamsUIFactory.getCmdList(context);
		RegistryControl(new ListEditController(R.id.sp1click, cmdsList, MyApplication.getCurrentProfile().MenuCmd1));

		RegistryControl(new ListEditController(R.id.sp2clicks, cmdsList, MyApplication.getCurrentProfile().MenuCmd2));
		RegistryControl(new ListEditController(R.id.sp3clicks, cmdsList, MyApplication.getCurrentProfile().MenuCmd3));
		RegistryControl(new ListEditController(R.id.sp4clicks, cmdsList, MyApplication.getCurrentProfile().MenuCmd4));
		RegistryControl(new ListEditController(R.id.sp5clicks, cmdsList, MyApplication.getCurrentProfile().MenuCmd5));

		// The long press has its own slot, MenuCmdLong, separate from the click counts.
		RegistryControl(new ListEditController(R.id.spLongClick, cmdsList, MyApplication.getCurrentProfile().MenuCmdLong));
	}
}
