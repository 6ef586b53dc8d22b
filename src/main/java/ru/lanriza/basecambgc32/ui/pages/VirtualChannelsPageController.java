/*
 * Configures the virtual channels page with a single section, VCVirtualChannelsSection, returned
 * by getSections, while the constructor gives BasePageController the title resource and log tag.
 */
package ru.lanriza.basecambgc32.ui.pages;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.ui.sections.VCVirtualChannelsSection;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class VirtualChannelsPageController extends BasePageController {
    public static final String TAG = LogUtils.makeLogTag("virtual_channels");
    @SuppressWarnings("unchecked")
    private final Class<? extends UISection>[] sections = new Class[]{
            VCVirtualChannelsSection.class,
    };

    public VirtualChannelsPageController() {
        super(R.string.virtual_channels, TAG);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Class<? extends UISection>[] getSections() {
        // The same one-element array is returned on every call.
        return sections;
    }
}
