/*
 * Configures the RC settings page, which the base page controller assembles from the title
 * resource, the log tag and the nine section classes listed in the sections field; the class adds
 * no behaviour beyond choosing them.
 */
package ru.lanriza.basecambgc32.ui.pages;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.ui.sections.RCAnalogJostickSection;
import ru.lanriza.basecambgc32.ui.sections.RCCommandAssignmentSection;
import ru.lanriza.basecambgc32.ui.sections.RCControlModeSection;
import ru.lanriza.basecambgc32.ui.sections.RCInputMappingSection;
import ru.lanriza.basecambgc32.ui.sections.RCLimitAccelerationSection;
import ru.lanriza.basecambgc32.ui.sections.RCMixChannelsSection;
import ru.lanriza.basecambgc32.ui.sections.RCPwmBypassSection;
import ru.lanriza.basecambgc32.ui.sections.RCSettingsSection;
import ru.lanriza.basecambgc32.ui.sections.RCSubTrimSection;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class RcSettingsPageController extends BasePageController {
    public static final String TAG = LogUtils.makeLogTag("rc_setting");
    /**
     * Java cannot create an array of a wildcard Class type, so a raw Class array is assigned with
     * the unchecked warning suppressed; getSections returns this same instance each time, with the
     * sections in the order written here.
     */
    @SuppressWarnings("unchecked")
    private final Class<? extends UISection>[] sections = new Class[]{
            RCInputMappingSection.class,
            RCCommandAssignmentSection.class,
            RCMixChannelsSection.class,
            RCControlModeSection.class,
            RCSettingsSection.class,
            RCLimitAccelerationSection.class,
            RCSubTrimSection.class,
            RCPwmBypassSection.class,
            RCAnalogJostickSection.class
    };

    public RcSettingsPageController() {
        super(R.string.rc_setting, TAG);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Class<? extends UISection>[] getSections() {
        return sections;
    }
}
