/*
 * Checks that starring a Settings section adds it to the Favourites page, that the favourite
 * survives the activity being destroyed and rebuilt, and that unstarring it from Favourites clears
 * it on both pages. The helpers walk a page's llSections container, where each section's first
 * child is a TitleView holding the title TextView at index 0 and the star at index 1. Sections are
 * matched by their title text. A star's state is read from the drawable resource its background
 * was created from.
 */
package ru.lanriza.basecambgc32.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.lanriza.basecambgc32.ui.Screen.connect;
import static ru.lanriza.basecambgc32.ui.Screen.page;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.ui.pages.FavoritePageController;
import ru.lanriza.basecambgc32.ui.pages.SettingsPageController;
import ru.lanriza.basecambgc32.widget.TitleView;

public class FavouritesTest extends AppTest {
    /** The titles of the sections a page shows. */
    private static List<String> titles(MainActivity activity, int pageTitleResId) {
        ViewGroup sections = page(activity, pageTitleResId).findViewById(R.id.llSections);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < sections.getChildCount(); i++) {
            // Titles come back in child order, so index 2 in the test is the third section on
            // screen.
            titles.add(title(sections.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    private static android.widget.TextView title(View section) {
        // A section with any other structure fails here with a ClassCastException.
        return (android.widget.TextView) ((TitleView) ((ViewGroup) section).getChildAt(0)).getChildAt(0);
    }

    /** The star of the page's section with this title. */
    private static View star(MainActivity activity, int pageTitleResId, String sectionTitle) {
        ViewGroup sections = page(activity, pageTitleResId).findViewById(R.id.llSections);
        for (int i = 0; i < sections.getChildCount(); i++) {
            if (title(sections.getChildAt(i)).getText().toString().equals(sectionTitle)) {
                // When two sections share a title, the first one in child order wins.
                return ((ViewGroup) ((ViewGroup) sections.getChildAt(i)).getChildAt(0)).getChildAt(1);
            }
        }
        // A missing section shows up as a named assertion failure instead of a null pointer later.
        throw new AssertionError("no section " + sectionTitle);
    }

    private static int icon(View star) {
        // The Robolectric shadow records the resource id the drawable came from, so stars are
        // compared by R.drawable ids, not by pixels.
        return shadowOf(star.getBackground()).getCreatedFromResId();
    }

    @Test
    public void starAddsASectionToFavouritesThatSurvivesARestartAndTheStarRemovesIt() {
        connect(activity);
        activity.onLeftMenuSelected(FavoritePageController.TAG);
        // Every count later in the test starts from this empty list.
        assertEquals(0, titles(activity, R.string.favorite).size());

        activity.onLeftMenuSelected(SettingsPageController.TAG);
        // The section is picked by position, and its title text then serves as the key on both
        // pages.
        String tcp = titles(activity, R.string.settings).get(2);
        star(activity, R.string.settings, tcp).performClick();
        // Favourites is opened with the main-screen button here and with the left menu elsewhere,
        // so both routes are used.
        activity.findViewById(R.id.btn_favourites).performClick();
        assertEquals(List.of(tcp), titles(activity, R.string.favorite));

        // A restart: the first activity goes, a new one is built and connects.
        Screen.disconnect(activity);
        // The Robolectric controller takes the old activity through pause, stop and destroy, so
        // only persisted state can carry the favourite over.
        controller.pause().stop().destroy();
        start();
        connect(activity);
        activity.onLeftMenuSelected(SettingsPageController.TAG);
        // ic_fav_on on the rebuilt Settings page shows the starred state itself was restored, not
        // just the Favourites list.
        assertEquals(R.drawable.ic_fav_on, icon(star(activity, R.string.settings, tcp)));
        activity.onLeftMenuSelected(FavoritePageController.TAG);
        assertEquals(List.of(tcp), titles(activity, R.string.favorite));

        // Unstarring the copy on the Favourites page must also turn off the Settings star, which
        // the next assertion checks.
        star(activity, R.string.favorite, tcp).performClick();
        activity.onLeftMenuSelected(SettingsPageController.TAG);
        assertEquals(R.drawable.ic_fav_off, icon(star(activity, R.string.settings, tcp)));
        activity.onLeftMenuSelected(FavoritePageController.TAG);
        assertEquals(0, titles(activity, R.string.favorite).size());
    }
}
