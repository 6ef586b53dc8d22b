/*
 * Edits the TCP connection settings kept in MyApplication.Settings.Connection rather than in the
 * device profile. The section holds four address fields, one per part of a dotted IPv4 address,
 * and a port field.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;

public class STCPIPConnectionSection extends UISectionEx {

    public STCPIPConnectionSection(Context mContext, IFavoriteSessionListenter listenter) {
        super(mContext, R.layout.f_s_tcp_settings, listenter);
    }

    @Override
    protected void initialize(View mSectionView, Context mContext) {
        // The range 0 to 255 is the span of one IPv4 address octet. etIP1 to etIP4 map in order to
        // TcpIpAddress0 to TcpIpAddress3.
        NumericDataAdapter inputDataAdapterInt=new NumericDataAdapter(0,255);

        RegistryControl(new NumberEditController(R.id.etIP1, MyApplication.Settings.Connection.TcpIpAddress0, inputDataAdapterInt));
        RegistryControl(new NumberEditController(R.id.etIP2, MyApplication.Settings.Connection.TcpIpAddress1,inputDataAdapterInt));
        RegistryControl(new NumberEditController(R.id.etIP3, MyApplication.Settings.Connection.TcpIpAddress2,inputDataAdapterInt));
        RegistryControl(new NumberEditController(R.id.etIP4, MyApplication.Settings.Connection.TcpIpAddress3, inputDataAdapterInt));

        // Reassigning the variable does not change the four address controllers, because each
        // keeps its reference to the first adapter. Only the port gets the 0 to 65535 range, which
        // is the full span of a TCP port number.
        inputDataAdapterInt=new NumericDataAdapter(0,65535);
        RegistryControl(new NumberEditController(R.id.etPort, MyApplication.Settings.Connection.TcpPort, inputDataAdapterInt));

    }
}
