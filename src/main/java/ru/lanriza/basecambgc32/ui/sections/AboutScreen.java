/*
 * Shows the app version as soon as the views are bound. Each state change refills the board and
 * firmware lines from the VersionInfo held by MyApplication.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ru.lanriza.basecambgc32.BuildConfig;
import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.VersionInfo;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;

/**
 * The About page: the app version, and the board and firmware versions once the board has sent
 * them ("n/a" before).
 */
public class AboutScreen extends UISectionEx {

	/**
	 * These fields have no initializers. initialize runs from the superclass constructor, and an
	 * initializer here would run after it and overwrite the views it found.
	 */
	private TextView tvAppVersion;
	private TextView tvBoardVersion;
	private TextView tvFirmwareVersion;

	public AboutScreen(Context context, IFavoriteSessionListenter listenter) {
		super(context, R.layout.f_about, listenter);
	}

	@Override
	protected void initialize(View v, Context context) {
		tvAppVersion = v.findViewById(R.id.tvAppVersion);
		tvBoardVersion = v.findViewById(R.id.tvBoardVersion);
		tvFirmwareVersion = v.findViewById(R.id.tvFirmwareVersion);
		tvAppVersion.setText("Application: " + BuildConfig.VERSION_NAME);
	}

	@Override
	protected void onStateChanged() {
		VersionInfo info = MyApplication.getVersionInfo();
		// info stays null until the board has reported its versions, so both lines read n/a until
		// then.
		tvBoardVersion.setText("Board: " + (info == null ? "n/a" : String.valueOf(info.getBoardVer())));
		tvFirmwareVersion.setText("Firmware: " + (info == null ? "n/a" : String.valueOf(info.getFirmwareVer())));
	}
}
