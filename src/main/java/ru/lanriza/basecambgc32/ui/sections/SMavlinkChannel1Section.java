/*
 * Binds the MAVLink channel 1 block of the current profile to the shared MAVLink channel layout,
 * shown only from the advanced-user view level up. Each RegistryControl call pairs a widget id
 * with a field of that block plus an adapter, list or bit selector. Edits go straight to the
 * profile object fetched when the section initializes. Channel 2 uses the same layout and the same
 * wiring, differing only in title and block.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.protocol.Profile;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;
import ru.lanriza.basecambgc32.ui.sections.common.ListEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.Dict;
import ru.lanriza.basecambgc32.widget.TitleView;

public class SMavlinkChannel1Section extends UISectionEx {
	public SMavlinkChannel1Section(Context context, IFavoriteSessionListenter iFavoriteSettingsFragment) {
		super(context, R.layout.f_s_mavlink_channel, iFavoriteSettingsFragment, ViewLevel.AdvancedUser);
	}

	@Override
	protected void initialize(View v, Context context) {
		((TitleView) v.findViewById(R.id.header_title)).setTitleText(context.getResources().getString(R.string.mavlink_channel_1));
		
		// The channel block comes from whichever profile is current when initialize runs; every
		// control below edits this one object.
		Profile.MavlinkCh mavlinkCh = MyApplication.getCurrentProfile().MavlinkCh1;
		
		// Serial source choices come from the mavlink_serial array resource, while the
		// port-settings choices come from the factory's own list.
		ArrayList<Dict> rsList = ParamsUIFactory.getResourceList(context, R.array.mavlink_serial);
		ArrayList<Dict> portSettings = ParamsUIFactory.getMavLinkPortSettingsList();

		RegistryControl(new ListEditController(R.id.wsSerialPort, rsList, mavlinkCh.MavSrc));
		// The port-settings list and the three toggles all edit MavCfgFlags: the list uses the
		// bits 0 to 3, and the toggles use 0x04, 0x05 and 0x06, passed as bit
		// positions in the same way as the other sections.
		RegistryControl(new ListEditController(R.id.wsPortSettings, portSettings, mavlinkCh.MavCfgFlags, 0, 3));
		// System and component IDs are both clamped to 0..255, the range of one unsigned byte.
		RegistryControl(new NumberEditController(R.id.etSystemID, mavlinkCh.MavSysId, new NumericDataAdapter(0, 255)));
		RegistryControl(new NumberEditController(R.id.etComponentID, mavlinkCh.MavCompId, new NumericDataAdapter(0, 255)));
		RegistryControl(new ToogleEditController(R.id.tbSendHeartBeat, mavlinkCh.MavCfgFlags, 0x04));
		RegistryControl(new ToogleEditController(R.id.tbDebug, mavlinkCh.MavCfgFlags, 0x05));
		RegistryControl(new ToogleEditController(R.id.tbQueryRCData, mavlinkCh.MavCfgFlags, 0x06));
	}
}
