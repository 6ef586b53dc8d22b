/*
 * Binds the MAVLink channel 2 block of the current profile to the same layout and widget ids used
 * for channel 1, shown from the advanced-user view level up. Apart from the title string and the
 * MavlinkCh2 block, every control is registered identically. Changing the set of controls here
 * without matching the channel 1 section would leave the two channels editing different fields
 * through one layout.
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

public class SMavlinkChannel2Section extends UISectionEx {
	public SMavlinkChannel2Section(Context context, IFavoriteSessionListenter iFavoriteSettingsFragment) {
		super(context, R.layout.f_s_mavlink_channel, iFavoriteSettingsFragment, ViewLevel.AdvancedUser);
	}

	@Override
	protected void initialize(View v, Context context) {
		((TitleView) v.findViewById(R.id.header_title)).setTitleText(context.getResources().getString(R.string.mavlink_channel_2));
		
		// Only this block choice and the title tie the section to channel 2.
		Profile.MavlinkCh mavlinkCh = MyApplication.getCurrentProfile().MavlinkCh2;
		
		ArrayList<Dict> rsList = ParamsUIFactory.getResourceList(context, R.array.mavlink_serial);
		ArrayList<Dict> portSettings = ParamsUIFactory.getMavLinkPortSettingsList();

		RegistryControl(new ListEditController(R.id.wsSerialPort, rsList, mavlinkCh.MavSrc));
		// As on channel 1, this list and the three toggles below all receive the same MavCfgFlags
		// field, so together they write into one stored value.
		RegistryControl(new ListEditController(R.id.wsPortSettings, portSettings, mavlinkCh.MavCfgFlags, 0, 3));
		// IDs are clamped to 0..255, one unsigned byte each.
		RegistryControl(new NumberEditController(R.id.etSystemID, mavlinkCh.MavSysId, new NumericDataAdapter(0, 255)));
		RegistryControl(new NumberEditController(R.id.etComponentID, mavlinkCh.MavCompId, new NumericDataAdapter(0, 255)));

		// Each toggle gets its own selector on the shared flags field, so its position must not
		// overlap the range passed to the port-settings list.
		RegistryControl(new ToogleEditController(R.id.tbSendHeartBeat, mavlinkCh.MavCfgFlags, 0x04));
		RegistryControl(new ToogleEditController(R.id.tbDebug, mavlinkCh.MavCfgFlags, 0x05));
		RegistryControl(new ToogleEditController(R.id.tbQueryRCData, mavlinkCh.MavCfgFlags, 0x06));
	}
}
