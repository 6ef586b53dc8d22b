/*
 * Defines the monitoring page with one MonitoringSection; SectionsController turns real-time graph
 * updates on only while this page's tag is selected.
 */
package ru.lanriza.basecambgc32.ui.pages;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.ui.sections.MonitoringSection;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class MonitoringPageController extends BasePageController  {
	public static final String TAG = LogUtils.makeLogTag("realtime_data");
	
	private final Class<? extends UISection>[] sections = new Class[] {
			MonitoringSection.class,
	};
	
	public MonitoringPageController() {
		super(R.string.monitoring, TAG);
	}

	@Override
	protected Class<? extends UISection>[] getSections() {
		return sections;
	}
}
