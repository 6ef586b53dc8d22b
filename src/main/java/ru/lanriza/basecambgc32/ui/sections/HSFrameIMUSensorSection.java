/*
 * Binds the frame IMU setup of the current profile: sensor position and axis orientation lists,
 * three toggles and the frame IMU LPF frequency. The position list comes from a resource array,
 * while one axis list from ParamsUIFactory feeds both the top and right spinners. Two of the
 * toggles write the shared GeneralFlags1 field and differ only in their third argument.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;
import ru.lanriza.basecambgc32.ui.sections.common.ListEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.Dict;

public class HSFrameIMUSensorSection extends UISectionEx {

    public HSFrameIMUSensorSection(Context context, IFavoriteSessionListenter listener) {
        super(context, R.layout.f_hs_frame_imu_sensor, listener, ViewLevel.Developer);
    }

    @Override
    protected void initialize(View sectionsView, Context context) {

        ArrayList<Dict> posList = ParamsUIFactory.getResourceList(context,
                R.array.imu_sensor_position);

        this.RegistryControl(new ListEditController(R.id.spSensorPosition, posList,
                MyApplication.getCurrentProfile().FrameIMUpos));

        // One list instance backs both the top and right axis spinners.
        ArrayList<Dict> axisList = ParamsUIFactory.getSensorAxisList();

        this.RegistryControl(new ListEditController(R.id.spAxisTop, axisList,
                MyApplication.getCurrentProfile().FrameAxisTop));
        this.RegistryControl(new ListEditController(R.id.spAxisRight, axisList,
                MyApplication.getCurrentProfile().FrameAxisRight));

        // GeneralFlags1 is also bound by the gyro toggle below with 6, and in
        // HSMiscSettingsSection with the emergency-stop constant, so all three controls edit the
        // same profile field.
        this.RegistryControl(new ToogleEditController(R.id.tbSwapFrameAndMain,
                MyApplication.getCurrentProfile().GeneralFlags1, SProtocol.FLAG1_POS_SWAP_FRAME_AND_MAIN_SENSORS));
        this.RegistryControl(new ToogleEditController(R.id.tbEstimate,
                MyApplication.getCurrentProfile().FrameAngleFromMotors, 0));
        this.RegistryControl(new ToogleEditController(R.id.tbGyroAsFF,
                MyApplication.getCurrentProfile().GeneralFlags1, 6));

        // The lower bound is 1 rather than 0, so the edit accepts 1 to 200.
        this.RegistryControl(new NumberEditController(R.id.etLPFFreqHZ,
                MyApplication.getCurrentProfile().FrameImuLpfFreq,
                new NumericDataAdapter(1, 200)));

    }
}
