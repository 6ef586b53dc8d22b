/*
 * Defines a page with a single AboutScreen section; it is one of the two pages still shown when
 * getBoardVer() is zero or less.
 */
package ru.lanriza.basecambgc32.ui.pages;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.ui.sections.AboutScreen;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class AboutPageController extends BasePageController{
	public static final String TAG = LogUtils.makeLogTag("about");
	
	private final Class<? extends UISection>[] sections = 
			new Class[] { AboutScreen.class };
	
	public AboutPageController(){
		super(R.string.about, TAG);
	}

	@Override
	protected Class<? extends UISection>[] getSections() {
		return sections;
	}

}
