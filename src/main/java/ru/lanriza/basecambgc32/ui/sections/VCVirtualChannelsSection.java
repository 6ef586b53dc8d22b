/*
 * Keeps a user-editable list of virtual channels, stored as JSON in shared preferences and written
 * to the device through deviceOperationService. initialize loads the list first, then hands it to
 * ChannelAdapter inside a drag-enabled list. Adding a channel and editing a row share one settings
 * dialog: readSettingsDialog parses the fields, then checkNewChennel or checkUpdateChannel
 * validates them. Each accepted change, and each removal, saves to preferences and then calls
 * saveToDevice, which limits device writes to one per 100 ms window. Edit mode only toggles two
 * panels and rebinds rows so their remove and move buttons appear.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import java.io.IOException;
import java.util.ArrayList;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.service.SerializerService;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.Dict;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.basecambgc32.widget.SeekBarEx;
import ru.lanriza.basecambgc32.widget.WellSpinner;

public class VCVirtualChannelsSection extends UISectionEx {
    private final String TAG = LogUtils.makeLogTag("VCVirtualChannelsSection");
    private Button btnAddChennel;
    private Context mContext;
    private ArrayList<VirtualChannel> mChannels;
    private DragListView dlvChannelList;
    private LinearLayout llchannelContainer;
    ChannelAdapter mChannelsAdapter;
    private Button btnStartEditing;
    private Button btnEndEditing;
    private View llInEditMode;
    private View llNotEditMode;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the section.
     */
    private Handler saveToDeviceHandler = new Handler();
    /**
     * Set when a change arrives while a 100 ms window is already open, so the runnable writes it
     * later.
     */
    private boolean needSaveToDevice = false;
    /**
     * True while a window is open; while it is true, saveToDevice only marks changes as pending.
     */
    private boolean needToUseHandlerToSave = false;
    // Throttles device writes: pending changes are flushed at most every 100 ms
    private Runnable saveToDeviceHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable re-posts itself before writing, so a steady stream of changes produces
            // one write per 100 ms. For example, changes at 0, 30, 60 and 150 ms write at 0, 100
            // and 200 ms. At 300 ms nothing is pending, so the window closes and the next change
            // writes at once.
            if (needSaveToDevice) {
                saveToDeviceHandler.postDelayed(saveToDeviceHandlerRunnable, 100);
                internalSaveToDevice();
                needSaveToDevice = false;
            } else {
                needToUseHandlerToSave = false;
            }
        }
    };

    @Override
    protected void initialize(View view, Context context) {
        llchannelContainer = view.findViewById(R.id.ll_chennels_container);
        btnAddChennel = view.findViewById(R.id.btn_add_channel);
        btnStartEditing = view.findViewById(R.id.btn_start_editing);
        btnEndEditing = view.findViewById(R.id.btn_end_editing);
        llInEditMode = view.findViewById(R.id.ll_in_edit_mode);
        llNotEditMode = view.findViewById(R.id.ll_not_edit_mode);

        // Must run before the adapter is built, because the adapter is given mChannels.
        loadFromSettings(context);
        dlvChannelList = view.findViewById(R.id.dlv_channel_list);
        dlvChannelList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Drag starts from the row's move button, not from a long press, because the final
        // argument is false.
        mChannelsAdapter = new ChannelAdapter(mChannels, R.layout.f_virtual_channel, R.id.btn_channel_move, false);
        dlvChannelList.setAdapter(mChannelsAdapter, true);
        dlvChannelList.setCanDragHorizontally(false);
        dlvChannelList.setScrollingEnabled(false);
        dlvChannelList.getRecyclerView().setVerticalScrollBarEnabled(false);

        btnStartEditing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditingMode(true);
            }
        });
        btnEndEditing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditingMode(false);
            }
        });
        btnAddChennel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addChannel();
            }
        });
    }

    /**
     * Values are copied into the views and the channel is not changed; callers attach their own
     * save handler to btn_save.
     */
    private Dialog createSettingsDialog(final VirtualChannel channel) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.d_edit_channel_property);

        ArrayList<Dict> list = new ArrayList<>();
        // Spinner ids 0–31 are shown as 1–32, so the stored ChannelNumber is zero-based; id 4
        // appears as "5".
        for(int i = 0; i < 32; i++) list.add(new Dict(i, new Integer(i + 1).toString()));

        EditText etName = dialog.findViewById(R.id.et_name);
        etName.setText(channel.Name);

        WellSpinner wsChennelNumber = dialog.findViewById(R.id.ws_channel_number);
        wsChennelNumber.setList(list);
        wsChennelNumber.setSelectedId(channel.ChannelNumber);

        EditText etMinValue = dialog.findViewById(R.id.et_minimum_value);
        etMinValue.setText(new Integer(channel.MinValue).toString());

        EditText etMaxValue = dialog.findViewById(R.id.et_maximum_value);
        etMaxValue.setText(new Integer(channel.MaxValue).toString());

        return dialog;
    }

    /**
     * Returns false, with a toast, when the minimum or maximum is empty or not a whole number.
     * Nothing relates min to max.
     */
    private boolean readSettingsDialog(Dialog dialog, VirtualChannel channel) {
        // Name and number are written before parsing can fail, so callers pass a fresh object and
        // never a list entry.
        channel.Name = ((EditText) dialog.findViewById(R.id.et_name)).getText().toString();
        channel.ChannelNumber = ((WellSpinner) dialog.findViewById(R.id.ws_channel_number)).getSelectedId();
        try {
            // Empty text or a decimal such as "12.5" throws NumberFormatException here, which the
            // catch handles.
            channel.MinValue = new Integer((((EditText) dialog.findViewById(R.id.et_minimum_value)).getText().toString()));
            channel.MaxValue = new Integer((((EditText) dialog.findViewById(R.id.et_maximum_value)).getText().toString()));
        } catch (NumberFormatException e) {
            Toast.makeText(mContext, mContext.getString(R.string.virtual_channel_range_not_number), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Hides and then shows the RecyclerView in one call, which forces a new layout pass after a
     * row is added or removed.
     */
    private void refreshChannelList() {
        dlvChannelList.getRecyclerView().setVisibility(View.GONE);
        dlvChannelList.getRecyclerView().setVisibility(View.VISIBLE);
    }

    private void addChannel() {
        // The prefill comes from the defaults: name "new channel name", number 0 (shown as 1) and
        // range -500 to 500.
        final Dialog dialog = createSettingsDialog(new VirtualChannel());
        dialog.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reading into a new object means a rejected attempt leaves the list untouched and
                // the dialog open.
                VirtualChannel channel = new VirtualChannel();
                if (readSettingsDialog(dialog, channel) && checkNewChennel(channel)) {
                    // The new channel is always appended at the end.
                    mChannelsAdapter.addItem(mChannelsAdapter.getItemCount(), channel);
                    dialog.dismiss();
                    refreshChannelList();

                    saveToSettings();
                    saveToDevice();
                }
            }
        });
        dialog.show();
    }

    private void loadFromSettings(Context context) {
        mChannels = new ArrayList<>();
        try {
            // A missing key yields null JSON.
            String json = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getString("virtual_channels", null);
            mChannels = SerializerService.deserializeFromJson(json, new TypeReference<ArrayList<VirtualChannel>>() {
            });
        } catch (Exception e) {
            mChannels = new ArrayList<>();
        }
    }

    private void saveToSettings() {
        try {
            String json = SerializerService.serializeToJson(mChannels);
            SharedPreferences.Editor settingsEditor = mContext.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit();
            settingsEditor.putString("virtual_channels", json);
            // commit writes synchronously and its boolean result is ignored; a serialization
            // failure is only logged, and the old stored value remains.
            settingsEditor.commit();
        } catch (IOException ex) {
            LogUtils.LOGE(TAG, ex.toString());
        }
    }

    /**
     * Outside a window, the list is written immediately and a window is opened. Inside one, the
     * change is only flagged.
     */
    private void saveToDevice() {
        if (needToUseHandlerToSave) needSaveToDevice = true;
        else {
            internalSaveToDevice();
            needToUseHandlerToSave = true;
            saveToDeviceHandler.postDelayed(saveToDeviceHandlerRunnable, 100);
        }
    }

    private void internalSaveToDevice() {
        // The whole list is sent every time, not just the changed channel.
        deviceOperationService.writeVirtualChannels(mChannels);
    }

    /**
     * Rejects an empty name, or a number already used by any channel. For example, with channels 0
     * and 3 present, a new channel numbered 3 fails.
     */
    private boolean checkNewChennel(VirtualChannel vc) {
        if (vc.Name == null || vc.Name.equals("")) {
            Toast.makeText(mContext, mContext.getString(R.string.virtual_channel_should_have_name), Toast.LENGTH_SHORT).show();
            return false;
        }

        for (VirtualChannel channel : mChannels) {
            if (channel.ChannelNumber == vc.ChannelNumber) {
                Toast.makeText(mContext, mContext.getString(R.string.virtual_channel_aready_added), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Like checkNewChennel, but the edited channel may keep its own number. Editing channel 3 and
     * keeping 3 passes; changing it to 0 while 0 exists fails.
     */
    private boolean checkUpdateChannel(VirtualChannel curVc, VirtualChannel newVc) {
        if (newVc.Name == null || newVc.Name.equals("")) {
            Toast.makeText(mContext, mContext.getString(R.string.virtual_channel_should_have_name), Toast.LENGTH_SHORT).show();
            return false;
        }

        for (VirtualChannel channel : mChannels) {
            if (channel.ChannelNumber == newVc.ChannelNumber && channel.ChannelNumber != curVc.ChannelNumber) {
                Toast.makeText(mContext, mContext.getString(R.string.virtual_channel_aready_added), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    public VCVirtualChannelsSection(Context context, IFavoriteSessionListenter favoriteAddedListener) {
        super(context, R.layout.f_vc_virtual_channels, favoriteAddedListener);
        mContext = context;
    }

    /**
     * The mode is read from panel visibility rather than kept in a field, so it is only meaningful
     * after initialize.
     */
    private boolean getEditingMode() {
        return llInEditMode.getVisibility() == View.VISIBLE;
    }

    private void setEditingMode(boolean val) {
        llInEditMode.setVisibility(val ? View.VISIBLE : View.GONE);
        llNotEditMode.setVisibility(val ? View.GONE : View.VISIBLE);
        llchannelContainer.invalidate();
        // Rebinding every row makes updateData re-evaluate the visibility of the remove and move
        // buttons.
        mChannelsAdapter.notifyDataSetChanged();
    }

    class ChannelAdapter extends DragItemAdapter<VirtualChannel, ChannelAdapter.ViewHolder> {
        private int mLayoutId;
        private int mGrabHandleId;
        private boolean mDragOnLongPress;

        ChannelAdapter(ArrayList<VirtualChannel> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
            mLayoutId = layoutId;
            mGrabHandleId = grabHandleId;
            mDragOnLongPress = dragOnLongPress;
            // Stable ids come from ChannelNumber (see getUniqueItemId). DragListView relies on these ids
            // to track items while dragging, so duplicate numbers would confuse it.
            setHasStableIds(true);
            setItemList(list);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Lets DragItemAdapter prepare the row for dragging before the row's own views are
            // filled.
            super.onBindViewHolder(holder, position);

            // Listeners below capture this object, so edits change the list entry in place.
            final VirtualChannel channel = mItemList.get(position);
            updateData(holder, channel);

            holder.btnSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog dialog = createSettingsDialog(channel);
                    dialog.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            VirtualChannel newChannel = new VirtualChannel();
                            if (readSettingsDialog(dialog, newChannel) && checkUpdateChannel(channel, newChannel)) {
                                // Fields are copied into the existing object so the entry keeps
                                // its position; Value is left unchanged.
                                channel.ChannelNumber = newChannel.ChannelNumber;
                                channel.Name = newChannel.Name;
                                channel.MinValue = newChannel.MinValue;
                                channel.MaxValue = newChannel.MaxValue;
                                updateData(holder, channel);

                                saveToSettings();
                                saveToDevice();
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                }
            });

            holder.ivBtnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is taken at click time, because drags and earlier removals may
                    // have moved the row since it was bound.
                    mChannelsAdapter.removeItem(holder.getAdapterPosition());
                    refreshChannelList();
                    saveToSettings();
                    saveToDevice();
                }
            });
        }

        private void updateData(final ViewHolder holder, final VirtualChannel channel) {
            // Shows the one-based number padded to two digits: ChannelNumber 4 gives "05 name",
            // and 9 gives "10 name".
            holder.tvName.setText((channel.ChannelNumber < 9 ? "0" : "") + new Integer(channel.ChannelNumber + 1).toString() + " " + channel.Name);
            // The listener bound before follows the bar while its range changes, so the value
            // is taken first.
            final int value = channel.Value;
            holder.sbValue.setMinValue(channel.MinValue);
            holder.sbValue.setMaxValue(channel.MaxValue);
            holder.sbValue.setValue(value);
            holder.ivBtnRemove.setVisibility(getEditingMode() ? View.VISIBLE : View.GONE);
            holder.ivBtnMove.setVisibility(getEditingMode() ? View.VISIBLE : View.GONE);
            // Replaced on every bind. Slider moves update Value and go through the throttled
            // device write only; preferences pick up Value on the next saveToSettings.
            holder.sbValue.setOnValueChangeListener(new SeekBarEx.onValueChangeListener() {
                @Override
                public void onChange(View view, int value) {
                    channel.Value = value;
                    saveToDevice();
                }
            });
        }

        @Override
        public long getUniqueItemId(int position) {
            // ChannelNumber doubles as the stable item id, which the uniqueness checks keep
            // distinct.
            return mItemList.get(position).ChannelNumber;
        }

        class ViewHolder extends DragItemAdapter.ViewHolder {
            TextView tvName;
            ImageView ivBtnRemove;
            SeekBarEx sbValue;
            ImageView btnSettings;
            ImageView ivBtnMove;

            ViewHolder(final View itemView) {
                super(itemView, mGrabHandleId, mDragOnLongPress);
                tvName = itemView.findViewById(R.id.tv_channel_name);
                ivBtnRemove = itemView.findViewById(R.id.btn_channel_remove);
                sbValue = itemView.findViewById(R.id.sb_value);
                btnSettings = itemView.findViewById(R.id.btn_settings);
                ivBtnMove = itemView.findViewById(R.id.btn_channel_move);
            }

            @Override
            public void onItemClicked(View view) {
            }

            @Override
            public boolean onItemLongClicked(View view) {
                // Returning true marks every long press as handled.
                return true;
            }
        }
    }
}
