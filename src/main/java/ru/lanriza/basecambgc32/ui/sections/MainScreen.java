/*
 * Drives the main menu screen of MainActivity. It looks up the header and menu buttons in the
 * given view and routes each menu click to mActivity.onLeftMenuSelected with one page controller's
 * TAG. On phones it also toggles the sliding menus. As an OnDeviceConnectedListener it stores
 * mConnected, shows the firmware and board strings, enables or disables most menu buttons and
 * switches the connect button's label. show and hide keep mVisible in step with the view's
 * visibility.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.ui.MainActivity;
import ru.lanriza.basecambgc32.ui.OnDeviceConnectedListener;
import ru.lanriza.basecambgc32.ui.pages.AboutPageController;
import ru.lanriza.basecambgc32.ui.pages.AdjustableVariablesPageController;
import ru.lanriza.basecambgc32.ui.pages.ControlPageController;
import ru.lanriza.basecambgc32.ui.pages.FavoritePageController;
import ru.lanriza.basecambgc32.ui.pages.FollowControlPageController;
import ru.lanriza.basecambgc32.ui.pages.HardwareSettingsPageController;
import ru.lanriza.basecambgc32.ui.pages.MonitoringPageController;
import ru.lanriza.basecambgc32.ui.pages.ProfilePageController;
import ru.lanriza.basecambgc32.ui.pages.RcSettingsPageController;
import ru.lanriza.basecambgc32.ui.pages.ServicePageController;
import ru.lanriza.basecambgc32.ui.pages.SettingsPageController;
import ru.lanriza.basecambgc32.ui.pages.StabilizationSettingsPageController;
import ru.lanriza.basecambgc32.ui.pages.VirtualChannelsPageController;
import ru.lanriza.basecambgc32.widget.MainImageButton;

public class MainScreen implements OnDeviceConnectedListener
{
    /**
     * Shared click handler for the thirteen menu buttons: each instance holds one page TAG fixed
     * at construction and forwards only that tag to the activity.
     */
    private class OnMainMenuClickListener
        implements android.view.View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            mActivity.onLeftMenuSelected(mTag);
        }

        private String mTag;

        OnMainMenuClickListener(String tag)
        {
            super();
            mTag = tag;
        }
    }


    /**
     * Starts visible and disconnected; initViews must run after mActivity and mView are set,
     * because it reads both and its final onDeviceConnected call uses mConnected.
     */
    public MainScreen(MainActivity mainactivity, View view)
    {
        mVisible = true;
        mConnected = false;
        mActivity = mainactivity;
        mView = view;
        initViews();
    }

    public boolean isVisible()
    {
        return mVisible;
    }

    public View getView()
    {
        return mView;
    }

    private void initViews()
    {
        // The lookups here are used without null checks, so the layout must contain every id
        // requested in this method.
        btnToggleMenu = mView.findViewById(R.id.btn_toggle_menu_main);
        btnToggleMonitors = mView.findViewById(R.id.btn_toggle_monitors_main);
        // On tablets the side menus are not toggled from these buttons, so the buttons are hidden
        // instead.
        if(!MyApplication.isTablet())
        {
            btnToggleMenu.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    mActivity.getSlidingMenu().toggle();
                }

            }
);
            btnToggleMonitors.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    mActivity.getSlidingMenu().toggleRight();
                }
            }
);
        } else
        {
            btnToggleMenu.setVisibility(View.GONE);
            btnToggleMonitors.setVisibility(View.GONE);
        }
        boardVersion = mView.findViewById(R.id.board_version);
        firmwareVersion = mView.findViewById(R.id.firmware_version);
        connect = mView.findViewById(R.id.btnConnect);
        connect.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                // Passes the wanted state, not the current one: a click while disconnected
                // requests true (connect) and a click while connected requests false. mConnected
                // itself changes only when onDeviceConnected reports back.
                mActivity.onConnectClicked(!mConnected);
            }
        }
);
        btnControl = mView.findViewById(R.id.btn_control);
        btnMonitoring = mView.findViewById(R.id.btn_monitoring);
        btnFavourites = mView.findViewById(R.id.btn_favourites);
        btnSettingsHW = mView.findViewById(R.id.btn_settings_hw);
        btnSettingsStab = mView.findViewById(R.id.btn_settings_stab);
        btnService = mView.findViewById(R.id.btn_service);
        btnFollowControl = mView.findViewById(R.id.btn_settings_follow);
        btnRCControl = mView.findViewById(R.id.btn_rc_control);
        btnAdjustVars = mView.findViewById(R.id.btn_adjustable_vars);
        btnProfiles = mView.findViewById(R.id.btn_profiles);
        btnVirtChannels = mView.findViewById(R.id.btn_virtual_channels);
        btnSettings = mView.findViewById(R.id.btn_settings);
        btnAbout = mView.findViewById(R.id.btn_about);
        // Every button gets its own listener, so the TAG of the matching page controller is the
        // only thing onLeftMenuSelected receives.
        btnControl.setOnClickListener(new OnMainMenuClickListener(ControlPageController.TAG));
        btnMonitoring.setOnClickListener(new OnMainMenuClickListener(MonitoringPageController.TAG));
        btnFavourites.setOnClickListener(new OnMainMenuClickListener(FavoritePageController.TAG));
        btnSettingsHW.setOnClickListener(new OnMainMenuClickListener(HardwareSettingsPageController.TAG));
        btnSettingsStab.setOnClickListener(new OnMainMenuClickListener(StabilizationSettingsPageController.TAG));
        btnService.setOnClickListener(new OnMainMenuClickListener(ServicePageController.TAG));
        btnFollowControl.setOnClickListener(new OnMainMenuClickListener(FollowControlPageController.TAG));
        btnRCControl.setOnClickListener(new OnMainMenuClickListener(RcSettingsPageController.TAG));
        btnAdjustVars.setOnClickListener(new OnMainMenuClickListener(AdjustableVariablesPageController.TAG));
        btnProfiles.setOnClickListener(new OnMainMenuClickListener(ProfilePageController.TAG));
        btnVirtChannels.setOnClickListener(new OnMainMenuClickListener(VirtualChannelsPageController.TAG));
        btnSettings.setOnClickListener(new OnMainMenuClickListener(SettingsPageController.TAG));
        btnAbout.setOnClickListener(new OnMainMenuClickListener(AboutPageController.TAG));
        // Applies the disconnected state at startup: both version labels read n/a, the menu
        // buttons are disabled and the connect button shows the connect string.
        onDeviceConnected(mConnected, "n/a", "n/a");
    }

    /**
     * Sets the enabled state of eleven menu buttons; btnSettings and btnAbout are never touched
     * here, so their enabled state does not follow the connection.
     */
    public void setAllActive(boolean flag)
    {
        btnControl.setEnabled(flag);
        btnMonitoring.setEnabled(flag);
        btnFavourites.setEnabled(flag);
        btnSettingsHW.setEnabled(flag);
        btnSettingsStab.setEnabled(flag);
        btnService.setEnabled(flag);
        btnFollowControl.setEnabled(flag);
        btnRCControl.setEnabled(flag);
        btnAdjustVars.setEnabled(flag);
        btnProfiles.setEnabled(flag);
        btnVirtChannels.setEnabled(flag);
    }

    public void show()
    {
        mVisible = true;
        // mVisible is updated together with the view so isVisible matches what is shown.
        mView.setVisibility(View.VISIBLE);
    }

    public void hide()
    {
        // GONE rather than INVISIBLE, so the hidden screen takes no layout space.
        mVisible = false;
        mView.setVisibility(View.GONE);
    }

    @Override
    public void onAutoConnect()
    {
    }

    /**
     * The firmware and board versions are shown as given.
     */
    @Override
    public void onDeviceConnected(boolean connected, String firmware, String board)
    {
    	mConnected = connected;
    	
    	boardVersion.setText(board);
    	
        firmwareVersion.setText(firmware);
        // Example: connected=true enables the eleven menu buttons and labels the connect button
        // with the disconnect string; false disables them and restores the connect string.
        if(connected)
        {
            setAllActive(true);
            connect.setText(mActivity.getResources().getString(R.string.disconnect));
        } else
        {
            setAllActive(false);
            connect.setText(mActivity.getResources().getString(R.string.connect));
        }
    }

    /**
     * Mirrors the last state passed to onDeviceConnected and decides whether the connect button
     * asks to connect or to disconnect.
     */
    private boolean mVisible;
    private boolean mConnected;
    private MainActivity mActivity;
    private View mView;
    /**
     * Kept as plain View, since only click listeners and visibility are set on these two buttons.
     */
    private View btnToggleMenu;
    private View btnToggleMonitors;
    private TextView boardVersion;
    private TextView firmwareVersion;
    private Button connect;
    private MainImageButton btnControl;
    private MainImageButton btnMonitoring;
    private MainImageButton btnFavourites;
    private MainImageButton btnSettingsHW;
    private MainImageButton btnSettingsStab;
    private MainImageButton btnService;
    private MainImageButton btnFollowControl;
    private MainImageButton btnRCControl;
    private MainImageButton btnAdjustVars;
    private MainImageButton btnProfiles;
    private MainImageButton btnVirtChannels;
    private MainImageButton btnSettings;
    private MainImageButton btnAbout;



}
