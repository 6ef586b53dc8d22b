/*
 * Builds the high-speed serial connection settings section from layout f_hs_serial_connection.
 * initialize registers a list controller for the serial speed, with choices read from the
 * serial_port_speed resource array, and two toggle controllers that share the current profile's
 * GeneralFlags1 value, one given 9 and the other 10.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;
import ru.lanriza.basecambgc32.ui.sections.common.ListEditController;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.Dict;

public class HSSerialConnectionSection extends UISectionEx
{
    public HSSerialConnectionSection(Context context, IFavoriteSessionListenter favoritesessionlistener)
    {
        super(context, R.layout.f_hs_serial_connection, favoritesessionlistener);
    }

    @Override
    protected void initialize(View view, Context context)
    {
        // Each controller reads the profile through MyApplication.getCurrentProfile() at the
        // moment initialize runs, so all three bind to the profile that is current then.
        ArrayList<Dict> speedList = ParamsUIFactory.getResourceList(context, R.array.serial_port_speed);
        RegistryControl(new ListEditController(R.id.spSerialSpeed, speedList, MyApplication.getCurrentProfile().SerialSpeed));
        RegistryControl(new ToogleEditController(R.id.tbSwapRCSerialUart, MyApplication.getCurrentProfile().GeneralFlags1, 9));
        RegistryControl(new ToogleEditController(R.id.tbEnableUART2, MyApplication.getCurrentProfile().GeneralFlags1, 10));
    }
}
