/*
 * Configures the stabilization settings page: the base page controller gets its title resource and
 * log tag from the constructor and six section classes from getSections, beginning with the PID
 * controller section and ending with the D-term low-pass filter section.
 */
package ru.lanriza.basecambgc32.ui.pages;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.ui.sections.SSAdaptivePIDGainsSection;
import ru.lanriza.basecambgc32.ui.sections.SSAdditionalPIDGainsSection;
import ru.lanriza.basecambgc32.ui.sections.SSDTermLPFSection;
import ru.lanriza.basecambgc32.ui.sections.SSLowPassFiltersSection;
import ru.lanriza.basecambgc32.ui.sections.SSNotchFiltersSection;
import ru.lanriza.basecambgc32.ui.sections.SSPIDControllerSection;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class StabilizationSettingsPageController extends BasePageController {
    public static final String TAG = LogUtils.makeLogTag("stabilization_settings");
    /**
     * Held per instance and never reassigned; the raw Class array with a suppressed unchecked
     * warning is how Java builds an array of a wildcard Class type.
     */
    @SuppressWarnings("unchecked")
    private final Class<? extends UISection>[] sections = new Class[]{
            SSPIDControllerSection.class,
            SSAdaptivePIDGainsSection.class,
            SSAdditionalPIDGainsSection.class,
            SSNotchFiltersSection.class,
            SSLowPassFiltersSection.class,
            SSDTermLPFSection.class,
    };

    public StabilizationSettingsPageController() {
        super(R.string.stabilization_settings, TAG);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Class<? extends UISection>[] getSections() {
        return sections;
    }
}
