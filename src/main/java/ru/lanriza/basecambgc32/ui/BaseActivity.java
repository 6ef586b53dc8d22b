/*
 * Activity with a sliding menu that puts a LeftMenuFragment behind the content and sets the menu's
 * shadow, offset and fade.
 */
package ru.lanriza.basecambgc32.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import ru.lanriza.basecambgc32.R;

public class BaseActivity extends SlidingFragmentActivity {

	protected LeftMenuFragment mFrag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setBehindContentView(R.layout.menu_frame);
        // On a fresh start the fragment is created and added. After a restore the fragment manager
        // has already recreated it, so it is looked up instead, which avoids adding a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            mFrag = new LeftMenuFragment();
            t.replace(R.id.menu_frame, mFrag);
            t.commit();
        } else {
            mFrag = (LeftMenuFragment)this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        }

        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
		
	}
	
	public LeftMenuFragment getLeftMenuFragment() {
		return mFrag;
	}
	

}
