/*
 * Edits the PWM bypass settings of the current profile. Four spinners share one servo channel list
 * and choose the channels for outputs Servo1Out to Servo4Out. A number field edits ServoRate
 * through a scaling adapter.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;
import ru.lanriza.basecambgc32.ui.sections.common.ListEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.Dict;

public class RCPwmBypassSection extends UISectionEx {

    /**
     * These bound the raw ServoRate value. With SERVO_RATE_MULTIPLIER they give a displayed range
     * of 50 to 400.
     */
    private static final int SERVO_RATE_MIN = 5;
    private static final int SERVO_RATE_MAX = 40;
    /**
     * Display factor for the rate: a raw 5 shows as 50, and a raw 40 as 400.
     */
    private static final int SERVO_RATE_MULTIPLIER = 10;

    public RCPwmBypassSection(final Context context, IFavoriteSessionListenter favoriteSessionListenter) {
        super(context, R.layout.f_rc_pwm_bypass, favoriteSessionListenter, ViewLevel.AdvancedUser);
    }

    @Override
    protected void initialize(View inflate, Context context) {
        // One list instance feeds all four servo spinners, so each output offers the same choices.
        ArrayList<Dict> servoChannelsList = ParamsUIFactory.getServoChannelsList();
        RegistryControl(new ListEditController(R.id.spServo1, servoChannelsList, MyApplication.getCurrentProfile().Servo1Out));
        RegistryControl(new ListEditController(R.id.spServo2, servoChannelsList, MyApplication.getCurrentProfile().Servo2Out));
        RegistryControl(new ListEditController(R.id.spServo3, servoChannelsList, MyApplication.getCurrentProfile().Servo3Out));
        RegistryControl(new ListEditController(R.id.spServo4, servoChannelsList, MyApplication.getCurrentProfile().Servo4Out));

        // With format "0", rates show as whole numbers, for example raw 12 shows as 120.
        NumericDataAdapter servoRateAdapter = new NumericDataAdapter(SERVO_RATE_MIN, SERVO_RATE_MAX, "0", SERVO_RATE_MULTIPLIER);
        RegistryControl(new NumberEditController(R.id.etPwmRate, MyApplication.getCurrentProfile().ServoRate, servoRateAdapter));
    }
}
