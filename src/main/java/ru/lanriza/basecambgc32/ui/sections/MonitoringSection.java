/*
 * Builds a live monitoring screen for real-time gimbal data. initialize() sizes the graph
 * container to a third of the display height, binds the toggles, value labels and RC bars, and
 * attaches the listeners. It then builds a line graph with nine series and registers the section
 * with MainActivity as a real-time data listener. Each onRTDataUpdated() call reads the current
 * snapshot from MyApplication, refreshes the labels and RC bars, and appends one point to every
 * series at a shared x counter. Toggles show or hide single series, the pause button stops or
 * resumes data requests, and the zoom buttons rescale the viewport within fixed limits.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.ui.MainActivity;
import ru.lanriza.basecambgc32.ui.OnRTDataUpdatedListener;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.basecambgc32.widget.RCDataView;
import ru.lanriza.basecambgc32.widget.WellTextView;

public class MonitoringSection extends UISectionEx implements OnRTDataUpdatedListener{		
	/**
	 * Used only for the verbose log written when the Y axis is zoomed in.
	 */
	private final String TAG = LogUtils.makeLogTag(MonitoringSection.class);
	
	/**
	 * Root of the inflated layout, stored in initialize(); every findViewById call in this class
	 * searches inside it.
	 */
	private ViewGroup view;
	private GraphView graphView;
	
	//Обрабатываем нажатия на кнопки и выводим на экран значения
	private ToggleButton tbAccX;
	private ToggleButton tbAccY;
	private ToggleButton tbAccZ;
	private ToggleButton tbGyroX;
	private ToggleButton tbGyroY;
	private ToggleButton tbGyroZ;
	private ToggleButton tbErrRoll;
	private ToggleButton tbErrPitch;
	private ToggleButton tbErrYaw;
	
	private WellTextView tvAccX;
	private WellTextView tvAccY;
	private WellTextView tvAccZ;
	private WellTextView tvGyroX;
	private WellTextView tvGyroY;
	private WellTextView tvGyroZ;
	private WellTextView tvErrRoll;
	private WellTextView tvErrPitch;
	private WellTextView tvErrYaw;
	
	/**
	 * Bars that show the raw RC inputs and external FC values taken from each real-time snapshot;
	 * they are not graphed.
	 */
	private RCDataView rcRoll;
	private RCDataView rcPitch;
	private RCDataView rcYaw;
	private RCDataView rcCmd;
	private RCDataView rcExtFtRoll;
	private RCDataView rcExtFtPitch;
	
	private RelativeLayout rtGraphContainer;
	
	/**
	 * One series per toggle. All nine receive a point on every update, even while removed from the
	 * graph, so re-adding a series shows its recent history instead of an empty line.
	 */
	private GraphViewSeries accXSeries;
	private GraphViewSeries accYSeries;
	private GraphViewSeries accZSeries;
	private GraphViewSeries gyroXSeries;
	private GraphViewSeries gyroYSeries;
	private GraphViewSeries gyroZSeries;
	private GraphViewSeries errRollSeries;
	private GraphViewSeries errPitchSeries;
	private GraphViewSeries errYawSeries;
	
	private Button btnPause;
	private Button btnZoomInBot;
	private Button btnZoomInLeft;
	private Button btnZoomOutBot;
	private Button btnZoomOutLeft;

	
	//Дефолтные цвета текста
	private int colorTextOn;
	private int colorTextOff; 
	
	private MainActivity mActivity;
	
	
	/**
	 * X coordinate of the next point, shared by all nine series so that their samples line up; it
	 * grows by one per accepted update.
	 */
	private int mX;
	/**
	 * Visible X span in samples and the Y half-range; initGraphView() resets both to these same
	 * starting values.
	 */
	private int mXviewport = 150;
	private int mYviewport = 1500;
	private static final int MAX_Y = 2500;
	/**
	 * Limits the X zoom and also caps how many points each series keeps, so zooming out can never
	 * show more samples than are stored.
	 */
	private static final int MAX_DATA_COUNT = 500;
	private static final int MIN_Y = 10;
	private static final int MIN_DATA_COUNT = 30;
	/**
	 * Pause state toggled by btnPause; it only picks the button icon and which service call to
	 * make.
	 */
	private boolean mPaused = false;
	
	public MonitoringSection(Context context, IFavoriteSessionListenter favoriteSessionListener){
		super(context, R.layout.f_m_monitoring, favoriteSessionListener);
		// The context must be a MainActivity, or this cast throws ClassCastException; the
		// reference is later used to check whether graph updates are enabled.
		mActivity = (MainActivity) context;
	}
	
	@Override
	protected void initialize(View v, Context context) {
		// The colours are read before initViews() because initViews() already applies colorTextOff
		// to the error toggles. The listeners are attached before graphView exists, which works
		// only because they touch the graph on click, after initialize() returns.
		view = (ViewGroup)v;
		colorTextOn = context.getResources().getColor(R.color.values_text_white);
		colorTextOff = context.getResources().getColor(R.color.stroke_joystick);
		initViews(context);
		initListeners(context);
		
		initGraphView(view, context);
		
		((MainActivity)context).addOnRTDataUpdatedListener(this);
	}
	
	//Инициализация переменных
	private void initViews(Context context){
		// The container's height is replaced with one third of the full display height, not of the
		// space left in the layout.
		rtGraphContainer = view.findViewById(R.id.rlGraphContainer);
		
		//рассчитываем высоту для графика
		WindowManager wm = ((Activity)context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        int height = 0;
        // Point-based getSize() is used from HONEYCOMB_MR2 on; older devices fall back to the
        // deprecated getHeight().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
        	Point size = new Point();
        	display.getSize(size);
        	height = size.y;
        } else{
        	height = display.getHeight(); //Deprecated
        }
        // Integer division, e.g. a 1920-pixel display gives a 640-pixel graph area and 1000 gives
        // 333.
        height = height / 3;

		// The layout params are changed in place, so the new height takes effect when the view is
		// next laid out.
		rtGraphContainer.getLayoutParams().height = height;
		
		tbAccX = view.findViewById(R.id.tbAccX);
		tbAccY = view.findViewById(R.id.tbAccY);
		tbAccZ = view.findViewById(R.id.tbAccZ);
		tbGyroX = view.findViewById(R.id.tbGyroX);
		tbGyroY = view.findViewById(R.id.tbGyroY);
		tbGyroZ = view.findViewById(R.id.tbGyroZ);
		tbErrRoll = view.findViewById(R.id.tbErrRoll);
		tbErrPitch = view.findViewById(R.id.tbErrPitch);
		tbErrYaw = view.findViewById(R.id.tbErrYaw);
		
		tvAccX = view.findViewById(R.id.tvAccX);
		tvAccY = view.findViewById(R.id.tvAccY);
		tvAccZ = view.findViewById(R.id.tvAccZ);
		tvGyroX = view.findViewById(R.id.tvGyroX);
		tvGyroY = view.findViewById(R.id.tvGyroY);
		tvGyroZ = view.findViewById(R.id.tvGyroZ);
		tvErrRoll = view.findViewById(R.id.tvErrRoll);
		tvErrPitch = view.findViewById(R.id.tvErrPitch);
		tvErrYaw = view.findViewById(R.id.tvErrYaw);
		
		rcRoll = view.findViewById(R.id.bvRcRoll);
		rcPitch = view.findViewById(R.id.bvRcPitch);
		rcYaw = view.findViewById(R.id.bvRcYaw);
		rcCmd = view.findViewById(R.id.bvRcCmd);
		rcExtFtRoll = view.findViewById(R.id.bvExtFcRoll);
		rcExtFtPitch = view.findViewById(R.id.bvExtFcPitch);
		
		//Частота запросов данных реального времени
		RegistryControl(new NumberEditController(R.id.etFramerate, 
				MyApplication.Settings.RealTimeRequestHz, 
				new NumericDataAdapter(1, 40)));
		
		// The pause and four zoom buttons get their handlers in initListeners().
		btnPause = view.findViewById(R.id.btnPause);
		btnZoomInBot = view.findViewById(R.id.btnZoomInBot);		
		btnZoomOutBot = view.findViewById(R.id.btnZoomOutBot);
		btnZoomInLeft = view.findViewById(R.id.btnZoomInLeft);		
		btnZoomOutLeft = view.findViewById(R.id.btnZoomOutLeft);
		
		//Выключаем кнопки PID ошибки
		tbErrRoll.setTextColor(colorTextOff);
		// The three PID-error channels start greyed out because initGraphView() adds only the six
		// acc and gyro series; this keeps the colours in step with what the graph shows.
		tvErrRoll.setTextColor(colorTextOff);
		tbErrPitch.setTextColor(colorTextOff);
		tvErrPitch.setTextColor(colorTextOff);
		tbErrYaw.setTextColor(colorTextOff);
		tvErrYaw.setTextColor(colorTextOff);
	}
	
	private void initListeners(Context context){
		// Every toggle listener follows one pattern: when checked it adds its series and lights
		// its toggle and label, and when unchecked it removes the series and greys them.
		// isChecked() already reflects the new state when onClick runs.
		tbAccX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tbAccX.isChecked()){
					graphView.addSeries(accXSeries);
					tvAccX.setTextColor(colorTextOn);
					tbAccX.setTextColor(colorTextOn);
				}
				else{
					tvAccX.setTextColor(colorTextOff);
					tbAccX.setTextColor(colorTextOff);
					graphView.removeSeries(accXSeries);
				}
			}
		});
		tbAccY.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tbAccY.isChecked()){
					graphView.addSeries(accYSeries);
					tvAccY.setTextColor(colorTextOn);
					tbAccY.setTextColor(colorTextOn);
				}
				else{
					graphView.removeSeries(accYSeries);
					tvAccY.setTextColor(colorTextOff);
					tbAccY.setTextColor(colorTextOff);
				}
			}
		});
		tbAccZ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tbAccZ.isChecked()){
					graphView.addSeries(accZSeries);
					tvAccZ.setTextColor(colorTextOn);
					tbAccZ.setTextColor(colorTextOn);
				}
				else{
					graphView.removeSeries(accZSeries);
					tvAccZ.setTextColor(colorTextOff);
					tbAccZ.setTextColor(colorTextOff);
				}
			}
		});
		tbGyroX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tbGyroX.isChecked()){
					graphView.addSeries(gyroXSeries);
					tbGyroX.setTextColor(colorTextOn);
					tvGyroX.setTextColor(colorTextOn);
				}
				else{
					graphView.removeSeries(gyroXSeries);
					tvGyroX.setTextColor(colorTextOff);
					tbGyroX.setTextColor(colorTextOff);
				}
			}
		});
		tbGyroY.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tbGyroY.isChecked()){
					graphView.addSeries(gyroYSeries);
					tvGyroY.setTextColor(colorTextOn);
					tbGyroY.setTextColor(colorTextOn);
				}
				else{
					graphView.removeSeries(gyroYSeries);
					tvGyroY.setTextColor(colorTextOff);
					tbGyroY.setTextColor(colorTextOff);
				}
			}
		});
		tbGyroZ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tbGyroZ.isChecked()){
					graphView.addSeries(gyroZSeries);
					tvGyroZ.setTextColor(colorTextOn);
					tbGyroZ.setTextColor(colorTextOn);
				}
				else{
					graphView.removeSeries(gyroZSeries);
					tvGyroZ.setTextColor(colorTextOff);
					tbGyroZ.setTextColor(colorTextOff);
				}
			}
		});
		tbErrRoll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tbErrRoll.isChecked()){
					graphView.addSeries(errRollSeries);
					tbErrRoll.setTextColor(colorTextOn);
					tvErrRoll.setTextColor(colorTextOn);
				}
				else{
					graphView.removeSeries(errRollSeries);
					tbErrRoll.setTextColor(colorTextOff);
					tvErrRoll.setTextColor(colorTextOff);
				}
			}
		});
		tbErrPitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tbErrPitch.isChecked()){
					graphView.addSeries(errPitchSeries);					
					tvErrPitch.setTextColor(colorTextOn);
					tbErrPitch.setTextColor(colorTextOn);
				}
				else{
					graphView.removeSeries(errPitchSeries);
					tvErrPitch.setTextColor(colorTextOff);
					tbErrPitch.setTextColor(colorTextOff);
				}
			}
		});
		tbErrYaw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tbErrYaw.isChecked()){
					graphView.addSeries(errYawSeries);
					tbErrYaw.setTextColor(colorTextOn);
					tvErrYaw.setTextColor(colorTextOn);
				}
				else{
					graphView.removeSeries(errYawSeries);
					tbErrYaw.setTextColor(colorTextOff);
					tvErrYaw.setTextColor(colorTextOff);
				}
			}
		});
		
		// Only the request flow is paused or resumed through the inherited deviceOperationService;
		// points already plotted stay on the graph.
		btnPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPaused){
					mPaused = false;
					btnPause.setBackgroundResource(R.drawable.bg_btn_pause);
					deviceOperationService.onRTDataRequestsResume();
				}
				else{
					mPaused = true;
					btnPause.setBackgroundResource(R.drawable.bg_btn_play);
					deviceOperationService.onRTDataRequestsPause();
				}
			}
		});
		
		btnZoomInBot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each zoom-in keeps 80% of the span, truncated and clamped to MIN_DATA_COUNT.
				// From 150 the span runs 120, 96, 76, 60, 48, 38, 30, and then stays at 30 because
				// 24 is clamped.
				int cur = (int)(mXviewport * 0.8);
				
				mXviewport = cur < MIN_DATA_COUNT ? MIN_DATA_COUNT : cur;
				
				// The viewport always starts at 0 here; appendData with scrollToEnd later moves
				// the window to the newest points.
				graphView.setViewPort(0, mXviewport);
			}
		});
		btnZoomOutBot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each zoom-out grows the span by 20%, truncated and clamped to MAX_DATA_COUNT.
				// From 150 it runs 180, 216, 259, 310, 372, 446, and then 500 because 535 is
				// clamped.
				int cur = (int)(mXviewport * 1.2);
				
				mXviewport = cur > MAX_DATA_COUNT ? MAX_DATA_COUNT : cur;
				
				graphView.setViewPort(0, mXviewport);
			}
		});
		btnZoomInLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// The Y half-range shrinks by 20% with a floor of MIN_Y, e.g. 1500 gives 1200 and
				// then 960. The bounds stay symmetric around zero.
				int cur = (int)(mYviewport * 0.8);
				
				mYviewport = cur < MIN_Y ? MIN_Y : cur;
				LogUtils.LOGV(TAG, (mYviewport + ""));
				graphView.setManualYAxisBounds(mYviewport, -mYviewport);
			}
		});
		btnZoomOutLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Y half-range grows by 20% with a ceiling of MAX_Y, e.g. 1500 gives 1800,
				// then 2160, and then 2500 because 2592 is clamped.
				int cur = (int)(mYviewport * 1.2);
				mYviewport = cur > MAX_Y ? MAX_Y : cur;
				
				graphView.setManualYAxisBounds(mYviewport, -mYviewport);
			}
		});
	}
	
	@Override
	public void onRTDataUpdated() {	
		// When updates are disabled the method returns before mX is advanced, so the skipped
		// snapshots leave no gap on the X axis.
		if (!mActivity.isGraphUpdatesEnabled())
			return;
		
		// Roll, pitch and yaw readings are shown under the X, Y and Z labels respectively.
		int accX = MyApplication.getCurRealtimeData().getRoll().getAcc();
		int accY = MyApplication.getCurRealtimeData().getPitch().getAcc();
		int accZ = MyApplication.getCurRealtimeData().getYaw().getAcc();
		int gyroX =  MyApplication.getCurRealtimeData().getRoll().getGyro();
		int gyroY =  MyApplication.getCurRealtimeData().getPitch().getGyro();
		int gyroZ =  MyApplication.getCurRealtimeData().getYaw().getGyro();
		
		tvAccX.setText(String.valueOf(accX));
		tvAccY.setText(String.valueOf(accY));
		tvAccZ.setText(String.valueOf(accZ));
		tvGyroX.setText(String.valueOf(gyroX));
		tvGyroY.setText(String.valueOf(gyroY));
		tvGyroZ.setText(String.valueOf(gyroZ));
		
		// The error is the measured angle minus the RC target angle, scaled by ten and cast to
		// int. Any fractional part is dropped toward zero, so a difference of 2.37 becomes 23 and
		// one of -0.05 becomes 0.
		int roll = (int)((MyApplication.getCurRealtimeData().getRoll().getAngle() - MyApplication.getCurRealtimeData().getRoll().getRcAngle()) * 10);
		int pitch = (int)((MyApplication.getCurRealtimeData().getPitch().getAngle() - MyApplication.getCurRealtimeData().getPitch().getRcAngle()) * 10);
		int yaw = (int)((MyApplication.getCurRealtimeData().getYaw().getAngle() - MyApplication.getCurRealtimeData().getYaw().getRcAngle()) * 10);
		
		tvErrRoll.setText(String.valueOf(roll));
		tvErrPitch.setText(String.valueOf(pitch));
		tvErrYaw.setText(String.valueOf(yaw));
		
		rcRoll.setValue(MyApplication.getCurRealtimeData().getRoll().getRc());
		rcPitch.setValue(MyApplication.getCurRealtimeData().getPitch().getRc());
		rcYaw.setValue(MyApplication.getCurRealtimeData().getYaw().getRc());
		rcCmd.setValue(MyApplication.getCurRealtimeData().getRcCmd());
		rcExtFtRoll.setValue(MyApplication.getCurRealtimeData().getRoll().getExtFc());
		rcExtFtPitch.setValue(MyApplication.getCurRealtimeData().getPitch().getExtFc());
		
		// With scrollToEnd set, each series keeps at most MAX_DATA_COUNT points, dropping the
		// oldest, and the view follows the newest point.
		accXSeries.appendData(new GraphViewData(mX, accX), true, MAX_DATA_COUNT);
		accYSeries.appendData(new GraphViewData(mX, accY), true, MAX_DATA_COUNT);
		accZSeries.appendData(new GraphViewData(mX, accZ), true, MAX_DATA_COUNT);
		gyroXSeries.appendData(new GraphViewData(mX, gyroX), true, MAX_DATA_COUNT);
		gyroYSeries.appendData(new GraphViewData(mX, gyroY), true, MAX_DATA_COUNT);
		gyroZSeries.appendData(new GraphViewData(mX, gyroZ), true, MAX_DATA_COUNT);
		errRollSeries.appendData(new GraphViewData(mX, roll), true, MAX_DATA_COUNT);
		errPitchSeries.appendData(new GraphViewData(mX, pitch), true, MAX_DATA_COUNT);
		errYawSeries.appendData(new GraphViewData(mX, yaw), true, MAX_DATA_COUNT);
		// The counter is advanced only after all nine series have a point at the current x.
		mX++;	
	}	
	
	private void initGraphView(ViewGroup v, Context context){		
		mXviewport = 150;
		mYviewport = 1500;
		
		// All series start empty and fill only through onRTDataUpdated().
		accXSeries = new GraphViewSeries(new GraphViewData[]{});
		accYSeries = new GraphViewSeries(new GraphViewData[]{});
		accZSeries = new GraphViewSeries(new GraphViewData[]{});
		gyroXSeries = new GraphViewSeries(new GraphViewData[]{});
		gyroYSeries = new GraphViewSeries(new GraphViewData[]{});
		gyroZSeries = new GraphViewSeries(new GraphViewData[]{});
		errRollSeries = new GraphViewSeries(new GraphViewData[]{});
		errPitchSeries = new GraphViewSeries(new GraphViewData[]{});
		errYawSeries = new GraphViewSeries(new GraphViewData[]{});
		
		// Each series gets its own colour from resources; the matching toggle and label colours
		// are handled separately in the listeners.
		accXSeries.getStyle().color = context.getResources().getColor(R.color.rt_acc_x);
		accYSeries.getStyle().color = context.getResources().getColor(R.color.rt_acc_y);
		accZSeries.getStyle().color = context.getResources().getColor(R.color.rt_acc_z);
		gyroXSeries.getStyle().color = context.getResources().getColor(R.color.rt_gyro_x);
		gyroYSeries.getStyle().color = context.getResources().getColor(R.color.rt_gyro_y);
		gyroZSeries.getStyle().color = context.getResources().getColor(R.color.rt_gyro_z);
		errRollSeries.getStyle().color = context.getResources().getColor(R.color.rt_err_roll);
		errPitchSeries.getStyle().color = context.getResources().getColor(R.color.rt_err_pitch);
		errYawSeries.getStyle().color = context.getResources().getColor(R.color.rt_err_yaw);
		
		// Created with an empty title; the legend and labels are turned off below, so the series
		// are told apart only by colour.
		graphView = new LineGraphView(context, "");
		
		// Only the acc and gyro series are attached here, matching the greyed-out error toggles
		// set in initViews().
		graphView.addSeries(accXSeries);
		graphView.addSeries(accYSeries);
		graphView.addSeries(accZSeries);
		graphView.addSeries(gyroXSeries);
		graphView.addSeries(gyroYSeries);
		graphView.addSeries(gyroZSeries);
		
		graphView.getGraphViewStyle().setGridColor(context.getResources().getColor(R.color.rt_grid_color));		
		graphView.setViewPort(0, mXviewport);
		// Scrolling lets the user pan back through stored points outside the current viewport.
		graphView.setScrollable(true);
	
		// The arguments are the maximum and then the minimum, so the axis spans -1500 to 1500 at
		// start.
		graphView.setManualYAxisBounds(mYviewport, -mYviewport);
		graphView.setShowLegend(false);
		graphView.getGraphViewStyle().setShowLabels(false);
		
		graphView.setBackgroundColor(Color.TRANSPARENT);
		// The label counts here set the grid density even though the labels themselves are hidden.
		graphView.getGraphViewStyle().setNumHorizontalLabels(24);
		graphView.getGraphViewStyle().setNumVerticalLabels(14);
		
		LinearLayout layout = v.findViewById(R.id.ll_rt_graph);
		layout.addView(graphView);
	}

	/**
	 * Returns the root layout stored by initialize(); before that call it is null.
	 */
	public View getView() {
		return view;
	}

}
