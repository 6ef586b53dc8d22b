package ru.lanriza.basecambgc32.ui.sections;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.RealTimeData;

/**
 * Drives a battery widget of a progress bar, a percentage label and a voltage label:
 * initBatteryView must run first to look up the views, load the three colours and prepare a
 * blinking alpha animation, and the widget stays hidden until show(true). Each updateBatteryView
 * call rescales the bar between a floor and a ceiling taken from the current profile, tints it by
 * zone and starts or stops blinking; mBlinking, kept by the animation listener, prevents
 * restarting the animation on every update.
 */
public class BatteryScreenController {

    /**
     * Raw battery level bounds; the voltage label divides the level by 100, so these read as 5.40
     * and 25.20.
     */
    public static final int BATTERY_MIN = 540;
    public static final int BATTERY_MAX = 2520;
    private ProgressBar pbBattery;
    private TextView tvBatteryPercentage;
    private TextView tvBatteryVoltage;
    private View llBattery;
    private int colorLow;
    private int colorMid;
    private int colorFull;

    private AlphaAnimation blinkingAnimation;
    private boolean mBlinking = false;

    /**
     * Clamps v to the range [lo, hi].
     * @return >= lo && <= hi
     */
    public static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    /**
     * Clamps v to the range [lo, hi].
     * @return >= lo && <= hi
     */
    public static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    public void initBatteryView(View batteryView) {
        llBattery = batteryView.findViewById(R.id.llBattery);
        pbBattery = batteryView.findViewById(R.id.pbBattery);
        tvBatteryPercentage = batteryView.findViewById(R.id.tvBatteryLevel);
        tvBatteryVoltage = batteryView.findViewById(R.id.tvBatteryVoltage);
        // updateBatteryView resets it from the profile thresholds.
        pbBattery.setMax(BATTERY_MAX - BATTERY_MIN);
        colorLow = batteryView.getResources().getColor(R.color.battery_low);
        colorMid = batteryView.getResources().getColor(R.color.battery_mid);
        colorFull = batteryView.getResources().getColor(R.color.battery_full);
        blinkingAnimation = new AlphaAnimation(1, 0.25f); // Fade from fully visible to a quarter of opacity
        blinkingAnimation.setDuration(500); // duration - half a second
        blinkingAnimation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        blinkingAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        // REVERSE makes each repeat fade back up, so the bar pulses between full and quarter
        // opacity once per second.
        blinkingAnimation.setRepeatMode(Animation.REVERSE);

        llBattery.setVisibility(View.INVISIBLE);
        blinkingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mBlinking = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mBlinking = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void updateBatteryView(RealTimeData realTimeData, DecimalFormat floatFormat) {
        int batLevel = realTimeData.getBatLevel();
        // The level is clamped before the zone checks, but the voltage label below uses the
        // unclamped value.
        batLevel = clamp(batLevel, BATTERY_MIN, BATTERY_MAX);
        int batLevelAlarm = Math.abs(MyApplication.getDeviceParams().getCurrentProfile().BatThresholdAlarm.get());
        int batLevelMotorsOff = Math.abs(MyApplication.getDeviceParams().getCurrentProfile().BatThresholdMotors.get());
        int batLevelMax = Math.abs(MyApplication.getDeviceParams().getCurrentProfile().BatCompRef.get());
        int batLevelMin = BATTERY_MIN;
        // A zero BatCompRef leaves no ceiling set, so BATTERY_MAX is used; a non-zero value is not
        // clamped, so a ceiling above 2520 stays as it is.
        if (batLevelMax == 0) {
            batLevelMax = BATTERY_MAX;
        }
        // Without an alarm threshold the midpoint (2520 + 540) / 2 = 1530 becomes the alarm level.
        if (batLevelAlarm == 0) {
            batLevelAlarm = (BATTERY_MAX + BATTERY_MIN) / 2;
        } else {
            batLevelAlarm = clamp(batLevelAlarm, BATTERY_MIN, BATTERY_MAX);
        }
        // The motors-off threshold raises the floor only when set and not above the ceiling;
        // otherwise the floor stays at 540.
        if((batLevelMotorsOff != 0) && (batLevelMax >= batLevelMotorsOff)){
            batLevelMin = clamp(batLevelMotorsOff, BATTERY_MIN, BATTERY_MAX);
        }
        // Example: ceiling 1680, floor 1400 and level 1540 give max 280 and progress 140, which
        // the label shows as 50%.
        int max = batLevelMax-batLevelMin;

        int level = batLevel- batLevelMin;
        if (pbBattery.getMax() != max) {
            pbBattery.setMax(max);
        }
        pbBattery.setProgress(level);
        // Zones are checked from the bottom: at or below the floor is low, at or below the alarm
        // is mid, and both blink; anything higher is full and stops blinking.
        if (batLevel <= batLevelMin) {
            pbBattery.getBackground().setColorFilter(colorLow, PorterDuff.Mode.SRC_ATOP);
            if (!mBlinking) {
                pbBattery.startAnimation(blinkingAnimation);
            }
        } else if (batLevel <= batLevelAlarm) {
            pbBattery.getBackground().setColorFilter(colorMid, PorterDuff.Mode.SRC_ATOP);
            if (!mBlinking) {
                pbBattery.startAnimation(blinkingAnimation);
            }
        } else {
            pbBattery.getBackground().setColorFilter(colorFull, PorterDuff.Mode.SRC_ATOP);
            if (mBlinking) {
                pbBattery.clearAnimation();
            }
        }
        // The percentage is clamped to 0..100, so a level above the ceiling shows 100% and one at
        // the floor shows Empty.
        float batteryLevel = clamp((float) level / max * 100.0f, 0.0f, 100.0f);
        float batteryVoltage = realTimeData.getBatLevel() / 100.0f;
        if (batteryLevel > 0) {
            CharSequence text = String.valueOf((int)batteryLevel) + "%";
            // Text is only set when it differs, which skips redundant setText calls on every
            // update.
            if (!tvBatteryPercentage.getText().toString().equals(text)) {
                tvBatteryPercentage.setText(String.valueOf((int)batteryLevel) + "%");
            }
        } else {
            if (!tvBatteryPercentage.getText().toString().equals("Empty")) {
                tvBatteryPercentage.setText("Empty");
            }
        }
        CharSequence text = floatFormat.format(batteryVoltage);
        if (!tvBatteryVoltage.getText().toString().equals(text)) {
            tvBatteryVoltage.setText(text);
        }
    }

    public void show(boolean canShow) {
        llBattery.setVisibility(canShow ? View.VISIBLE : View.INVISIBLE);
    }


}
