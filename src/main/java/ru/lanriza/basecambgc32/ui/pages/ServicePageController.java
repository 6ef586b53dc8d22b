/*
 * Configures the service page: the constructor hands the title resource and log tag to
 * BasePageController, and getSections supplies eight section classes, starting with the startup
 * section and ending with the two MAVLink channel sections.
 */
package ru.lanriza.basecambgc32.ui.pages;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.ui.sections.SAutoDetectionSection;
import ru.lanriza.basecambgc32.ui.sections.SBatterySensorSection;
import ru.lanriza.basecambgc32.ui.sections.SBuzzerSection;
import ru.lanriza.basecambgc32.ui.sections.SExtFCGainSection;
import ru.lanriza.basecambgc32.ui.sections.SMavlinkChannel1Section;
import ru.lanriza.basecambgc32.ui.sections.SMavlinkChannel2Section;
import ru.lanriza.basecambgc32.ui.sections.SMenuButtonSection;
import ru.lanriza.basecambgc32.ui.sections.SStartupSection;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class ServicePageController extends BasePageController {
    public static final String TAG = LogUtils.makeLogTag("service");

    /**
     * A raw Class array is built because Java cannot create an array of Class<? extends UISection>
     * directly, hence the suppressed unchecked warning; the trailing comma adds no empty element.
     */
    @SuppressWarnings("unchecked")
    private final Class<? extends UISection>[] sections = new Class[] {
            SStartupSection.class,
            SAutoDetectionSection.class,
            SExtFCGainSection.class,
            SMenuButtonSection.class,
            SBatterySensorSection.class,
            SBuzzerSection.class,
            SMavlinkChannel1Section.class,
            SMavlinkChannel2Section.class,
    };

    public ServicePageController() {
        super(R.string.service, TAG);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Class<? extends UISection>[] getSections() {
        // Hands back the field itself rather than a copy.
        return sections;
    }
}
