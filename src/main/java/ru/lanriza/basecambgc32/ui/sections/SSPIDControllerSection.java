package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;

public class SSPIDControllerSection extends UISectionEx {

    public SSPIDControllerSection(Context mContext, IFavoriteSessionListenter listenter) {
        super(mContext, R.layout.f_ss_pid_controller, listenter, ViewLevel.AdvancedUser);
    }

    @Override
    protected void initialize(View mSectionView, Context mContext) {
        NumericDataAdapter inputDataAdapterInt=new NumericDataAdapter(0,255);
        NumericDataAdapter inputDataAdapterF=new NumericDataAdapter(0,255,"0.00",0.01f);

        RegistryControl(new NumberEditController(R.id.rollP,MyApplication.getCurrentProfile().getRoll().P,inputDataAdapterInt));
        RegistryControl(new NumberEditController(R.id.pitchP,MyApplication.getCurrentProfile().getPitch().P,inputDataAdapterInt));
        RegistryControl(new NumberEditController(R.id.yawP,MyApplication.getCurrentProfile().getYaw().P,inputDataAdapterInt));

        RegistryControl(new NumberEditController(R.id.rollI,MyApplication.getCurrentProfile().getRoll().I,inputDataAdapterF));
        RegistryControl(new NumberEditController(R.id.pitchI,MyApplication.getCurrentProfile().getPitch().I, inputDataAdapterF));
        RegistryControl(new NumberEditController(R.id.yawI,MyApplication.getCurrentProfile().getYaw().I,  inputDataAdapterF));

        // D goes back to the integer adapter, the same as P.
        RegistryControl(new NumberEditController(R.id.rollD,MyApplication.getCurrentProfile().getRoll().D,inputDataAdapterInt));
        RegistryControl(new NumberEditController(R.id.pitchD,MyApplication.getCurrentProfile().getPitch().D,  inputDataAdapterInt));
        RegistryControl(new NumberEditController(R.id.yawD,MyApplication.getCurrentProfile().getYaw().D,inputDataAdapterInt));
    }
}
