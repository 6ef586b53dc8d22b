package ru.lanriza.basecambgc32.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.RealTimeData;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.protocol.TransportStatistics;
import ru.lanriza.basecambgc32.protocol.VersionInfo;
import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;
import ru.lanriza.basecambgc32.service.Command;
import ru.lanriza.basecambgc32.service.CommandPoolExecutor;
import ru.lanriza.basecambgc32.service.DeviceOperationService;
import ru.lanriza.basecambgc32.service.IDeviceConnection;
import ru.lanriza.basecambgc32.service.IDeviceConnectionListener;
import ru.lanriza.basecambgc32.service.SensorFusionService;
import ru.lanriza.basecambgc32.service.bluetooth.BluetoothBrDeviceConnection;
import ru.lanriza.basecambgc32.service.bluetooth.BluetoothLeDeviceConnection;
import ru.lanriza.basecambgc32.service.tcp.TcpDeviceConnection;
import ru.lanriza.basecambgc32.service.usb.UsbDeviceDiscovery;
import ru.lanriza.basecambgc32.service.usb.UsbSerialDeviceConnection;
import ru.lanriza.basecambgc32.settings.ConnectionSettings;
import ru.lanriza.basecambgc32.ui.sections.IInputNumberListener;
import ru.lanriza.basecambgc32.ui.sections.MainScreen;
import ru.lanriza.basecambgc32.ui.sections.SUISettingsSection;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.basecambgc32.widget.RoundMeterView;

/**
 * The app's start: the main screen over the page pager, the numeric keypad, the sliding menus,
 * and the link to the board. It picks the link, assembles incoming bytes into frames, hands each
 * frame to the command executor (on the link's reader thread) and to the protocol parser (on the
 * main thread), and reacts to the parsed messages.
 */
public class MainActivity extends BaseActivity implements LeftMenuFragment.Callbacks, IInputNumberListener,
		IDeviceConnectionListener {
	private static final String TAG = LogUtils.makeLogTag(MainActivity.class);

	/** Battery voltage format (the raw value is in hundredths of a volt). */
	public static DecimalFormat df = new DecimalFormat("0.00");
	/** Set in onCreate; DialogBTActivity reads it. */
	public static BluetoothAdapter mBluetoothAdapter;

	public SensorFusionService mSensorFusionService;

	private DeviceOperationService deviceOperationService;
	private UsbDeviceDiscovery usbDeviceDiscovery;
	private MainScreen mainScreen;
	private SectionsController sectionsController;
	private Keyboard keyboard;
	private final ArrayList<OnRTDataUpdatedListener> rtDataListeners = new ArrayList<OnRTDataUpdatedListener>();
	private boolean graphUpdatesEnabled = false;

	private volatile IDeviceConnection deviceConnection;
	/** Set once the link is up and the executor runs on it. */
	private volatile CommandPoolExecutor commandPoolExecutor;
	/** Set once the board's version has arrived over a running link. */
	private boolean boardConnected = false;

	/** Frame assembly, touched only by the link's reader thread. */
	private final byte[] rxFrame = new byte[255 + 5];
	/**
	 * Bytes in rxFrame so far. rxFrame fits the largest frame: 255 data bytes plus 5 framing
	 * bytes, 260 in all.
	 */
	private int rxLength = 0;

	/**
	 * Messages from SProtocol.parseCmd arrive here on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onProtocolMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The locale is switched before the layout is inflated, so its texts come out in the
		// chosen language.
		SUISettingsSection.switchLocale(this, MyApplication.Settings.Language.get());
		setContentView(R.layout.activity_main);

		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
		usbDeviceDiscovery = new UsbDeviceDiscovery(this);
		usbDeviceDiscovery.initalize();

		// The sections read both while they are built, so they come first.
		deviceOperationService = new DeviceOperationService();
		mSensorFusionService = new SensorFusionService(this);

		// A new rate reaches the running stream; like the stream's start, the restart waits for
		// the board's confirmation, so it runs off the UI thread.
		MyApplication.Settings.RealTimeRequestHz.addListener(realTimeRateListener);

		keyboard = new Keyboard(findViewById(R.id.keyboard));
		mainScreen = new MainScreen(this, findViewById(R.id.main_screen));
		sectionsController = new SectionsController(this, findViewById(R.id.pager),
				getLeftMenuFragment());

		getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_right);
		// After a recreate, the fragment manager restores the monitor fragment itself; adding it
		// again would stack a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame_right, new MonitorFragment())
					.commit();
		}

		if (MyApplication.Settings.AutoConnect.get()) {
			mainScreen.onAutoConnect();
			onConnectClicked(true);
		}
	}

	private final IDataSourceListener<Integer> realTimeRateListener = new IDataSourceListener<Integer>() {
		@Override
		public void onDataChanged(IDataSource<Integer> dataSource, Integer hz) {
			// Without a board there is no stream to restart; onBoardConnected starts it later.
			if (boardConnected) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						deviceOperationService.restartRealTimeDataRequestsIfStarted();
					}
				}).start();
			}
		}
	};

	/** The setting outlives the activity, so its listener goes with it. */
	@Override
	protected void onDestroy() {
		MyApplication.Settings.RealTimeRequestHz.removeListener(realTimeRateListener);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSensorFusionService.registerSensorManagerListeners();
	}

	@Override
	protected void onPause() {
		// Sensor listeners stay registered only while the activity is in the foreground.
		mSensorFusionService.unregisterSensorManagerListeners();
		super.onPause();
	}

	public DeviceOperationService getDeviceOperationService() {
		return deviceOperationService;
	}

	// region Navigation

	@Override
	public void onLeftMenuSelected(String tag) {
		sectionsController.switchView(tag);
		mainScreen.hide();
		getSlidingMenu().showContent();
	}

	public void showMainScreen() {
		keyboard.hide();
		mainScreen.show();
		getSlidingMenu().showContent();
	}

	/** The dashboard is the right panel; the caller opens it after this closes the left menu. */
	public void showDashboard() {
		getSlidingMenu().showContent();
	}

	public void onStateChnanged() {
		sectionsController.updateState();
	}

	/** Rebuilds the pages so their texts are read again in the current locale. */
	public void reloadText() {
		sectionsController.refreshUI();
	}

	public void setupPreventAutoLock(boolean prevent) {
		if (prevent) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** Opens assets/help/&lt;helpTag&gt;.html or .htm, the name compared without case. */
	public void showHelpFile(String helpTag) {
		try {
			// The first matching file opens. Without a match, nothing is shown.
			for (String file : getAssets().list("help")) {
				if (file.equalsIgnoreCase(helpTag + ".html") || file.equalsIgnoreCase(helpTag + ".htm")) {
					WebView webView = new WebView(this);
					webView.loadUrl("file:///android_asset/help/" + file);
					new AlertDialog.Builder(this).setView(webView).setPositiveButton(android.R.string.ok, null).show();
					return;
				}
			}
		} catch (IOException e) {
			LogUtils.printStackTrace(e);
		}
	}

	/** Returns true when a permission request was started. */
	public boolean requestBlePermissionsIfNeeds() {
		// From Android 12 (S), scanning and connecting have their own permissions. Before that,
		// Bluetooth discovery needs fine location.
		String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
				? new String[] { Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT }
				: new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
		ArrayList<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			return false;
		}
		requestPermissions(missing.toArray(new String[0]), 1);
		return true;
	}

	// endregion

	// region Keypad

	@Override
	public void onStartEditing(EditText edittext, NumericDataAdapter numericdataadapter) {
		// Keeps the system keyboard away so that only the app's keypad edits the field.
		edittext.setShowSoftInputOnFocus(false);
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
		keyboard.show(edittext);
	}

	@Override
	public void onValueChanged(EditText edittext, NumericDataAdapter numericdataadapter) {
	}

	@Override
	public void onFinishEditing() {
		keyboard.hide();
	}

	// endregion

	// region Real-time data and profile

	public void addOnRTDataUpdatedListener(OnRTDataUpdatedListener listener) {
		rtDataListeners.add(listener);
	}

	public boolean isGraphUpdatesEnabled() {
		return graphUpdatesEnabled;
	}

	public void updateRTGraph(boolean enabled) {
		graphUpdatesEnabled = enabled;
	}

	/** Schedules reads of the profile, both extended blocks, the adjustable variables, the names. */
	public void requestFullProfile(String reason) {
		LogUtils.LOGD(TAG, "requestFullProfile: " + reason);
		deviceOperationService.readProfile();
		deviceOperationService.readExtParam();
		deviceOperationService.readExtParam2();
		deviceOperationService.readAdjVarsCfg();
		// A single read of the volatile field. Without a running link, the names are not read.
		CommandPoolExecutor executor = commandPoolExecutor;
		if (executor != null) {
			executor.scheduleCommand(Command.Create(SProtocol.CMD_READ_PROFILE_NAMES), "read profile names");
		}
	}

	/** Switches the board to profile 0..4 off the UI thread, then reads the profile again. */
	public void changeProfile(final int profile) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// executeChangeProfile waits for the board, hence the thread. The profile is read
				// again only if it returns true.
				if (deviceOperationService.executeChangeProfile(profile)) {
					requestFullProfile("changeProfile");
				}
			}
		}).start();
	}

	// endregion

	// region Connection

	@Override
	public void onConnectClicked(boolean connect) {
		if (!connect) {
			disconnect();
			return;
		}
		// A link already exists or is opening, so a second click does nothing.
		if (deviceConnection != null) {
			return;
		}
		IDeviceConnection connection;
		// A plugged-in USB device wins over the TCP and Bluetooth settings.
		UsbDevice usbDevice = usbDeviceDiscovery.searchUsbDevice();
		ConnectionSettings settings = MyApplication.Settings.Connection;
		if (usbDevice != null) {
			connection = UsbSerialDeviceConnection.Create(this, usbDevice, this);
		} else if (settings.ConnectToBoardVia.get() == ConnectionSettings.CONNECT_VIA_TCPIP) {
			// The four settings are joined as a dotted address.
			String address = settings.TcpIpAddress0.get() + "." + settings.TcpIpAddress1.get() + "."
					+ settings.TcpIpAddress2.get() + "." + settings.TcpIpAddress3.get();
			connection = TcpDeviceConnection.Create(this, address, settings.TcpPort.get(), this);
		} else {
			String address = settings.BluetoothDeviceMacAddress.get();
			// A permission request ends this attempt; the user connects again after granting it.
			if (mBluetoothAdapter == null || requestBlePermissionsIfNeeds()) {
				showConnectState(false, "n/a", "n/a");
				return;
			}
			if (TextUtils.isEmpty(address)) {
				startActivity(new Intent(this, DialogBTActivity.class));
				showToast("Pick the board's Bluetooth device in Settings");
				showConnectState(false, "n/a", "n/a");
				return;
			}
			BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
			connection = settings.BluetoothDeviceType.get() == BluetoothDevice.DEVICE_TYPE_LE
					? BluetoothLeDeviceConnection.create(this, device, this)
					: BluetoothBrDeviceConnection.Create(this, device, this);
		}
		// A new link starts frame assembly from empty, dropping any half frame left by the
		// previous one.
		rxLength = 0;
		// Set before connect() so that this link's callbacks match deviceConnection and are not
		// dropped.
		deviceConnection = connection;
		connection.connect();
	}

	private void disconnect() {
		final IDeviceConnection connection = deviceConnection;
		// Cleared first, so late callbacks from the old link no longer match and are ignored.
		deviceConnection = null;
		commandPoolExecutor = null;
		boardConnected = false;
		// Cleared so the old board's version is not shown.
		MyApplication.setVersionInfo(null);
		showConnectState(false, "n/a", "n/a");
		sectionsController.updateState();
		// Stopping tells the board to stop streaming and waits for its confirmation, so it runs
		// off the UI thread; the link closes after it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The same lock as in onDeviceConnectedSuccessed, so a new link's start waits for
				// this stop.
				synchronized (deviceOperationService) {
					deviceOperationService.stop("disconnect");
				}
				if (connection != null) {
					connection.close();
				}
			}
		}).start();
	}

	private void showConnectState(boolean connected, String firmware, String board) {
		mainScreen.onDeviceConnected(connected, firmware, board);
		LeftMenuFragment leftMenu = getLeftMenuFragment();
		// The left menu or its view may not exist yet.
		if (leftMenu != null && leftMenu.getView() != null) {
			leftMenu.onDeviceConnected(connected, firmware, board);
		}
	}

	/** Runs on the link's thread: the executor starts and the version is asked on another thread. */
	@Override
	public void onDeviceConnectedSuccessed(final IDeviceConnection connection) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Waits for the stop of a previous link, so that stop cannot clear this one.
				synchronized (deviceOperationService) {
					// A link that was replaced or disconnected in the meantime is not started.
					if (connection != deviceConnection) {
						return;
					}
					commandPoolExecutor = new CommandPoolExecutor(connection);
					deviceOperationService.start(commandPoolExecutor);
				}
				// No answer ends the link through the failure path, which does nothing once the
				// board is connected.
				if (!deviceOperationService.requestVersion()) {
					onDeviceConnectedFailed(connection, "The board does not answer");
				}
			}
		}).start();
	}

	@Override
	public void onDeviceConnectedFailed(final IDeviceConnection connection, final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Acts only for the current link, and only before its version has arrived.
				if (connection == deviceConnection && !boardConnected) {
					showToast("Can't connect: " + message);
					disconnect();
				}
			}
		});
	}

	@Override
	public void onDeviceDisconnected(final IDeviceConnection connection) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (connection == deviceConnection) {
					disconnect();
				}
			}
		});
	}

	@Override
	public void onDataError() {
		LogUtils.LOGE(TAG, "link read error");
	}

	/**
	 * Runs on the link's reader thread. Finds the '>' prefix, checks the header and data checksums
	 * and counts every received byte into one of the TransportStatistics counters.
	 */
	@Override
	public void onData(byte[] data) {
		TransportStatistics.totalRecvByte.addAndGet(data.length);
		for (byte b : data) {
			// Between frames, any byte other than '>' is dropped.
			if (rxLength == 0 && b != SProtocol.CMD_PREFIX) {
				TransportStatistics.countByteSkipedByPrefix.incrementAndGet();
				continue;
			}
			rxFrame[rxLength++] = b;
			// The header is now complete: '>', command, size, header checksum. The checksum is
			// (command + size) mod 256; command 0x56 with size 3 gives 0x59. On a mismatch all
			// four bytes are dropped.
			if (rxLength == 4 && ((rxFrame[1] + rxFrame[2]) & 0xFF) != (rxFrame[3] & 0xFF)) {
				TransportStatistics.countByteSkipedByHeaderCheckSum.addAndGet(rxLength);
				rxLength = 0;
			} else if (rxLength >= 4 && rxLength == (rxFrame[2] & 0xFF) + 5) {
				int sum = 0;
				// The data checksum is the sum of the data bytes mod 256. A sum of signed bytes
				// has the same low 8 bits.
				for (int i = 4; i < rxLength - 1; i++) {
					sum += rxFrame[i];
				}
				if ((sum & 0xFF) == (rxFrame[rxLength - 1] & 0xFF)) {
					TransportStatistics.countByteInRecvPack.addAndGet(rxLength);
					// Copied because rxFrame is reused for the next frame.
					onFrame(Arrays.copyOf(rxFrame, rxLength));
				} else {
					TransportStatistics.countByteSkipedByDataCheckSum.addAndGet(rxLength);
				}
				rxLength = 0;
			}
		}
	}

	/** frame is a whole frame with '>' at index 0. */
	private void onFrame(byte[] frame) {
		TransportStatistics.getPackageStatistic(frame[1]).totalRecvPackCount.incrementAndGet();
		// The executor sees the frame here on the reader thread, before the posted main-thread
		// parse.
		deviceOperationService.onCommandReceived(new Command(frame, frame.length));
		// The prefix is dropped: data[0] is the command and data[1] the size.
		final byte[] data = Arrays.copyOfRange(frame, 1, frame.length);
		handler.post(new Runnable() {
			@Override
			public void run() {
				SProtocol.parseCmd(data[0] & 0xFF, data, data[1] & 0xFF, handler, TAG);
			}
		});
	}

	private void onProtocolMessage(Message msg) {
		switch (msg.what) {
		case SProtocol.MESSAGE_VERSION:
			MyApplication.setVersionInfo((VersionInfo) msg.obj);
			// A version without a running executor, or a repeated one, does not redo the board
			// setup.
			if (commandPoolExecutor != null && !boardConnected) {
				onBoardConnected();
			}
			break;
		case SProtocol.MESSAGE_READ_PARAMS_3:
		case SProtocol.MESSAGE_READ_PROFILE:
			// The update rebuilds the page views, which would take the focus from a field being
			// typed into; its values arrive through the data sources anyway.
			if (!keyboard.isVisible()) {
				sectionsController.updateState();
			}
			break;
		case SProtocol.MESSAGE_RT_DATA:
			// The right panel's meters: camera angle, frame angle, RC angle and power per axis.
			RealTimeData rt = MyApplication.getCurRealtimeData();
			// Index order must match meters: roll, pitch, yaw.
			RealTimeData.EulerAngleRT[] axes = { rt.getRoll(), rt.getPitch(), rt.getYaw() };
			int[] meters = { R.id.rmRoll, R.id.rmPitch, R.id.rmYaw };
			for (int i = 0; i < meters.length; i++) {
				RoundMeterView meter = findViewById(meters[i]);
				if (meter != null) {
					meter.updateRTdata(axes[i].getAngle(), axes[i].getFrameAngle(), axes[i].getRcAngle(),
							axes[i].getPower());
				}
			}
			for (OnRTDataUpdatedListener listener : rtDataListeners) {
				listener.onRTDataUpdated();
			}
			break;
		case SProtocol.MESSAGE_ERROR:
		case SProtocol.MESSAGE_READ_ERROR:
		case SProtocol.MESSAGE_PARSE_ERROR:
		case SProtocol.MESSAGE_WRITE_ERROR:
			LogUtils.LOGE(TAG, "protocol error " + msg.what);
			break;
		}
	}

	/** The version arrived over a running link: show it, read the profile and start the stream. */
	private void onBoardConnected() {
		// Set first so that a repeated version message does not run this again.
		boardConnected = true;
		VersionInfo info = MyApplication.getVersionInfo();
		showConnectState(true, String.valueOf(info.getFirmwareVer()), String.valueOf(info.getBoardVer()));
		sectionsController.updateState();
		requestFullProfile("connected");
		// Starting the stream waits for the board, so it runs off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				deviceOperationService.startRealTimeDataRequests();
			}
		}).start();
	}

	// endregion
}
