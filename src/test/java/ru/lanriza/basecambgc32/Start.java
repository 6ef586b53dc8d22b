package ru.lanriza.basecambgc32;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import board.StandInBoard;
import ru.lanriza.basecambgc32.ui.MainActivity;
import ru.lanriza.basecambgc32.ui.Screen;

/**
 * Starts the app in Robolectric the way a person would: the stand-in board listens on a loopback
 * port, MainActivity starts, the TCP settings point at the board, Connect is tapped. Prints what
 * the main screen shows and writes target/main-screen.png. Not a test; run it with
 * {@code mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StandInBoard board = new StandInBoard();
        int port = board.listen("127.0.0.1", 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.useTcp("127.0.0.1", port);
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
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());

        activity.onConnectClicked(false);
        board.close();
    }
}
