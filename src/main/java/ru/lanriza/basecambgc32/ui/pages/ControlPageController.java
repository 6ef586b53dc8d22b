package ru.lanriza.basecambgc32.ui.pages;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.ui.sections.CControlSection;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;

/**
 * Page with the single control section; selecting it disables swiping and always keeps the screen
 * from locking.
 */
public class ControlPageController extends BasePageController {
	public static final String TAG = LogUtils.makeLogTag("control_mode");
	
	private final Class<? extends UISection>[] sections = new Class[] {
			CControlSection.class,
	};
	
	public ControlPageController() {
		super(R.string.control_mode, TAG);
	}

	@Override
	protected Class<? extends UISection>[] getSections() {
		return sections;
	}
}
