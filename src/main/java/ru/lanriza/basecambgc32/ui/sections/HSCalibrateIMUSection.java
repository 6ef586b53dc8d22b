package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.service.Command;
import ru.lanriza.basecambgc32.ui.sections.common.ButtonCommandController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;

/**
 * Calibration buttons, shown from the AdvancedUser level up.
 */
public class HSCalibrateIMUSection extends UISectionEx {

    public HSCalibrateIMUSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_hs_calibrate_imu, listener, ViewLevel.AdvancedUser);
    }

    @Override
    protected void initialize(View sectionsView, Context context) {
        // accelerometer calibration command
        this.RegistryControl(new ButtonCommandController(R.id.btnCalibAcc, Command
                .Create(SProtocol.CMD_CALIBRATE_ACCELEROMETER)));
        // Uses the same command as the plain accelerometer calibration but adds a payload from
        // SProtocol. This payload is what tells the two buttons apart.
        this.RegistryControl(new ButtonCommandController(R.id.btnCalibFrameAcc, Command
                .Create(SProtocol.CMD_CALIBRATE_ACCELEROMETER, SProtocol.getCalibrateAccelerometerData())));
        // gyro calibration command
        this.RegistryControl(new ButtonCommandController(R.id.btnCalibGyro, Command
                .Create(SProtocol.CMD_CALIBRATE_GYRO)));
    }

}
