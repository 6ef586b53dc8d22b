/*
 * Defines the adjustable-variables page with a trigger section followed by an analog section;
 * while either is visible on the selected page, SectionsController passes true to
 * enableAdjsVarsState.
 */
package ru.lanriza.basecambgc32.ui.pages;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.ui.sections.AVAnalogTypeSection;
import ru.lanriza.basecambgc32.ui.sections.AVTriggerTypeSection;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class AdjustableVariablesPageController extends BasePageController {
	public static final String TAG = LogUtils.makeLogTag("adjustable");
	
	/**
	 * Array order is the order sections are built and attached on screen.
	 */
	private final Class<? extends UISection>[] sections = new Class[] {
			AVTriggerTypeSection.class,
			AVAnalogTypeSection.class,
	};
	
	public AdjustableVariablesPageController() {
		super(R.string.adjustable_variables, TAG);
	}

	@Override
	protected Class<? extends UISection>[] getSections() {
		return sections;
	}
}
