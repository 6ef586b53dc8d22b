/*
 * Declares the profile page: the constructor gives BasePageController its title string and log
 * tag, and getSections answers with a one-element array holding ProfileScreen, the only section
 * this page builds.
 */
package ru.lanriza.basecambgc32.ui.pages;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.ui.sections.ProfileScreen;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class ProfilePageController extends BasePageController {
    public static final String TAG = LogUtils.makeLogTag("profile");
    @SuppressWarnings("unchecked")
    private final Class<? extends UISection>[] sections = new Class[]{
            ProfileScreen.class
    };

    public ProfilePageController() {
        super(R.string.profile, TAG);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Class<? extends UISection>[] getSections() {
        return sections;
    }
}
