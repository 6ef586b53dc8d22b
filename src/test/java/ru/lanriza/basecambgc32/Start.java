package ru.lanriza.basecambgc32;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import board.StandInBoard;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.ui.MainActivity;
import ru.lanriza.basecambgc32.ui.Screen;
import ru.lanriza.basecambgc32.ui.SectionsController;
import ru.lanriza.basecambgc32.ui.pages.BasePageController;

/**
 * Starts the app in Robolectric the way a person would: the stand-in board listens on a loopback
 * port, the TCP settings point at the board, MainActivity starts, Connect is tapped. Prints what
 * the main screen shows and writes target/main-screen.png; with -Dpage=&lt;page tag&gt; it opens that
 * page and writes target/&lt;page tag&gt;.png. Not a test; run it with
 * {@code mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StandInBoard board = new StandInBoard();
        // Port 0 lets the system choose a free port; listen returns the port it bound.
        int port = board.listen("127.0.0.1", 0);
        Screen.useTcp("127.0.0.1", port);
        // setup() takes the activity through create, start and resume before Connect is tapped.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.connect(activity);

        System.out.println("Stand-in board on 127.0.0.1:" + port);
        System.out.println("Board version:    " + Screen.text(activity, R.id.board_version));
        System.out.println("Firmware version: " + Screen.text(activity, R.id.firmware_version));
        System.out.println("Connect button:   " + Screen.text(activity, R.id.btnConnect));
        int[] buttons = {R.id.btn_control, R.id.btn_monitoring, R.id.btn_favourites, R.id.btn_settings_hw,
                R.id.btn_settings_stab, R.id.btn_service, R.id.btn_settings_follow, R.id.btn_rc_control,
                R.id.btn_adjustable_vars, R.id.btn_profiles, R.id.btn_virtual_channels, R.id.btn_settings, R.id.btn_about};
        for (int id : buttons) {
            View button = activity.findViewById(id);
            System.out.println("  [" + (button.isEnabled() ? "enabled " : "disabled") + "] "
                    + ((TextView) button.findViewById(R.id.main_button_text)).getText());
        }
        System.out.println("Pages: " + Screen.pageCount(activity));

        View screen = activity.getWindow().getDecorView();
        int height = screen.getHeight();
        String page = System.getProperty("page", "");
        if (!page.isEmpty()) {
            // -Dpage=<a PageController TAG>: show that page once the profile has been read.
            BasePageController shown = ((SectionsController) ReflectionHelpers.getField(activity, "sectionsController"))
                    .getVisibledPageByTag(page);
            // The lookup's result is checked, so an unknown tag stops the run instead of drawing
            // another page.
            if (!shown.isTag(page)) {
                throw new IllegalArgumentException("no page " + page);
            }
            // Waits until the board has received the adjustable-variables read, then pauses a
            // further 300 ms before switching pages.
            Screen.waitFor("the profile", () -> board.countReceived(SProtocol.CMD_READ_ADJ_VARS_CFG) > 0);
            Thread.sleep(300);
            activity.onLeftMenuSelected(page);
            Screen.waitFor("the page", () -> true);
            System.out.println("Page: " + activity.getString(shown.getTitleResId()));
            // The picture is as tall as the page, so that all of it shows.
            View sections = Screen.page(activity, shown.getTitleResId()).findViewById(R.id.svMain);
            // Adds how far the scroll content overhangs its view: content 2400 px tall in an 1800
            // px view adds 600 px. Math.max keeps short pages at screen height.
            height += Math.max(0, ((ViewGroup) sections).getChildAt(0).getHeight() - sections.getHeight());
            // Measured and laid out again at the new height, otherwise draw would use the old
            // bounds and cut the page off.
            screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, screen.getWidth(), height);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/" + (page.isEmpty() ? "main-screen" : page) + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());

        // Disconnects and closes the board so the run ends with no connection left open.
        activity.onConnectClicked(false);
        board.close();
    }
}
