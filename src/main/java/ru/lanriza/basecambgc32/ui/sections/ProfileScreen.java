/*
 * Builds the profile screen, with five rows that each show a profile name, and a button that saves
 * all the names. Each row gets three controllers: its text is bound to that profile's name in the
 * shared DeviceParams, a tap on the name asks the activity to switch to that profile, and its edit
 * button opens a rename dialog. The save button writes the names on a background task and stays
 * disabled until that task reports back. A listener on the active profile id recolours the rows
 * and is removed when the activity is destroyed.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.DeviceParams;
import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;
import ru.lanriza.basecambgc32.ui.AwaitingDialog;
import ru.lanriza.basecambgc32.ui.sections.common.ClickController;
import ru.lanriza.basecambgc32.ui.sections.common.TextViewController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class ProfileScreen extends UISectionEx {

    /**
     * Indexed by profile id, so index i is the row of profile i. The marker listener uses the same
     * index to pick the black row.
     */
    private TextView[] tvProfileNames;
    private ImageButton[] btnProfileNameEdits;
    /**
     * Looked up after its click controller is registered, but it is only read inside the click
     * handler, which runs after initialize has finished.
     */
    private View btnSaveProfile;

    /**
     * Handles a tap on a name row by asking the main activity to switch to the profile whose id
     * was captured when the row was set up. The row colours are then left to the listener on the
     * profile id.
     */
    private class OnChangeProfileClick implements View.OnClickListener {
        private final int profileId;

        public OnChangeProfileClick(int profileId) {
            this.profileId = profileId;
        }

        @Override
        public void onClick(View view) {
            mainActivity.changeProfile(profileId);
            LogUtils.LOGV(ProfileScreen.class.toString(), "changeProfile: " + profileId);
        }
    }

    /**
     * Opens a dialog for renaming one profile, prefilled with the name currently held in
     * DeviceParams for the captured id.
     */
    private class OnEditProfileNameClick implements  View.OnClickListener {

        private int profileId;

        private OnEditProfileNameClick(int profileId) {
            this.profileId = profileId;
        }

        @Override
        public void onClick(View view) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog can't be cancelled, so only OK or Cancel can close it and each of them
            // dismisses it.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.d_edit_profile_name);

            final EditText etProfileName = dialog.findViewById(R.id.et_profile_name);
            etProfileName.setText((MyApplication.getDeviceParams().ProfileNames[profileId].get()));

            Button btnOk = dialog.findViewById(R.id.btn_ok), btnCancel = dialog.findViewById(R.id.btn_cancel);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text goes to setProfileName as typed, with no trimming or length check
                    // here, so an empty field passes an empty name.
                    String newProfileName = etProfileName.getText().toString();
                    MyApplication.getDeviceParams().setProfileName(profileId, newProfileName);
                    dialog.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog and leaves the stored name untouched.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Writes all profile names in one call on a background thread, with a waiting dialog shown in
     * the meantime.
     */
    private class OnSaveProfileNamesClick implements  View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Disabled first so that taps during the write can't start a second write.
            // onPostExecute enables it again.
            btnSaveProfile.setEnabled(false);

            final AwaitingDialog dlg = AwaitingDialog.show(mainActivity, "Saving profile names...");

            (new AsyncTask<Void, Void, Boolean>(){

                @Override
                protected Boolean doInBackground(Void... voids) {
                    // Runs off the main thread, so the device call doesn't block the UI. Its
                    // Boolean result reports success.
                    return deviceOperationService.executeWriteProfileNames();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // A false result only shows a toast. The button and the dialog are restored in
                    // either case.
                    if (!result)
                        mainActivity.showToast("Can't save profile names");

                    btnSaveProfile.setEnabled(true);
                    dlg.hide();
                }
            }).execute();
        }
    }

    public ProfileScreen(final Context context, IFavoriteSessionListenter favoriteSessionListenter) {
        super(context, R.layout.f_profile, favoriteSessionListenter);
    }

    @Override
    protected void initialize(View inflate, final Context context) {
        tvProfileNames = new TextView[DeviceParams.MAX_PROFILES];
        btnProfileNameEdits = new ImageButton[DeviceParams.MAX_PROFILES];

        tvProfileNames[0] = inflate.findViewById(R.id.tvProfileName1);
        tvProfileNames[1] = inflate.findViewById(R.id.tvProfileName2);
        tvProfileNames[2] = inflate.findViewById(R.id.tvProfileName3);
        tvProfileNames[3] = inflate.findViewById(R.id.tvProfileName4);
        tvProfileNames[4] = inflate.findViewById(R.id.tvProfileName5);

        btnProfileNameEdits[0] = inflate.findViewById(R.id.btnProfileEdit1);
        btnProfileNameEdits[1] = inflate.findViewById(R.id.btnProfileEdit2);
        btnProfileNameEdits[2] = inflate.findViewById(R.id.btnProfileEdit3);
        btnProfileNameEdits[3] = inflate.findViewById(R.id.btnProfileEdit4);
        btnProfileNameEdits[4] = inflate.findViewById(R.id.btnProfileEdit5);

        // For each profile i, the name text view serves both as the bound display and as the tap
        // target for switching to profile i.
        for(int i=0; i<DeviceParams.MAX_PROFILES; i++) {
            RegistryControl(new TextViewController(tvProfileNames[i].getId(), MyApplication.getDeviceParams().ProfileNames[i]));
            RegistryControl(new ClickController(tvProfileNames[i].getId(), new OnChangeProfileClick(i)));
            RegistryControl(new ClickController(btnProfileNameEdits[i].getId(), new OnEditProfileNameClick(i)));
        }

        RegistryControl(new ClickController(R.id.btnSaveProfile, new OnSaveProfileNamesClick()));

        btnSaveProfile = inflate.findViewById(R.id.btnSaveProfile);

        // On every change of the active profile id, all five rows are recoloured: black for the
        // active one and gray for the rest. It also runs once now: a first read of profile 0 is no
        // change of the default id 0.
        IDataSourceListener<Integer> marker = new IDataSourceListener<Integer>() {
            @Override
            public void onDataChanged(IDataSource<Integer> DataSource, Integer data) {

                // The listener ignores both of its arguments and reads the id again from
                // DeviceParams, which is why the direct call with nulls below works.
                DeviceParams dp = MyApplication.getDeviceParams();
                for (int i=0; i<DeviceParams.MAX_PROFILES; i++) {
                    if (dp.Profile.Id.get() == i) {
                        tvProfileNames[i].setTextColor(ContextCompat.getColor(context, R.color.black_text));
                        btnProfileNameEdits[i].setImageResource(R.drawable.icon_edit_black);
                    } else {
                        tvProfileNames[i].setTextColor(ContextCompat.getColor(context, R.color.text_gray));
                        btnProfileNameEdits[i].setImageResource(R.drawable.icon_edit_gray);
                    }
                }
            }
        };
        // The listener is added before the direct call, so a change that arrives after that call
        // is not missed.
        MyApplication.getDeviceParams().Profile.Id.addListener(marker);
        marker.onDataChanged(null, null);
        // The device parameters outlive the activity, so the marker goes when it is destroyed.
        mainActivity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                // Only ON_DESTROY matters here. Other lifecycle events keep the listener in place.
                if (event == Lifecycle.Event.ON_DESTROY)
                    MyApplication.getDeviceParams().Profile.Id.removeListener(marker);
            }
        });
    }
}
