/*
 * Configures the settings page from three section classes, the UI settings, main settings and
 * TCP/IP connection sections in that order, plus the title resource and log tag passed to
 * BasePageController.
 */
package ru.lanriza.basecambgc32.ui.pages;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.ui.sections.SMainSettingsScreen;
import ru.lanriza.basecambgc32.ui.sections.STCPIPConnectionSection;
import ru.lanriza.basecambgc32.ui.sections.SUISettingsSection;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class SettingsPageController extends BasePageController {
    public static final String TAG = LogUtils.makeLogTag("settings");
    @SuppressWarnings("unchecked")
    private final Class<? extends UISection>[] sections = new Class[]{
            SUISettingsSection.class,
            SMainSettingsScreen.class,
            STCPIPConnectionSection.class,
    };

    public SettingsPageController() {
        super(R.string.settings, TAG);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Class<? extends UISection>[] getSections() {
        // Returns the field itself, not a copy, so every call sees the same three-element array.
        return sections;
    }
}
