/*
 * Defines the follow-mode page with three sections, built and attached in this order: per-axis
 * follow enable, basic settings, then advanced settings. Its tag is the one switchView and the
 * left menu use to find this page.
 */
package ru.lanriza.basecambgc32.ui.pages;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.ui.sections.FCAdvancedSettingsSection;
import ru.lanriza.basecambgc32.ui.sections.FCBasicSettingsSection;
import ru.lanriza.basecambgc32.ui.sections.FCFollowEnableByAxisSection;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class FollowControlPageController extends BasePageController {
	public static final String TAG = LogUtils.makeLogTag("follow_mode");
	private final Class<? extends UISection>[] sections = new Class[] {
			FCFollowEnableByAxisSection.class,
			FCBasicSettingsSection.class,
			FCAdvancedSettingsSection.class,

	};
	
	public FollowControlPageController() {
		super(R.string.follow_mode, TAG);
	}

	@Override
	protected Class<? extends UISection>[] getSections() {
		return sections;
	}
}
