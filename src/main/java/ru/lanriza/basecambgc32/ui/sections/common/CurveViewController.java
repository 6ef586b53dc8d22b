/*
 * Draws an expo curve into a container view and keeps it in step with two integer sources, one for
 * deadband and one for expo rate. At init it adds a new line graph to the layout found by id and
 * seeds the curve with both current values. It then subscribes to each source, so a later change
 * updates only the parameter that source drives.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import android.view.ViewGroup;

import com.jjoe64.graphview.LineGraphView;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;
import ru.lanriza.basecambgc32.ui.ExpoCurve;

public class CurveViewController implements IBaseUIControlController {
	private int controlResId;
	private IDataSource<Integer> deadbandSource;
	private IDataSource<Integer> expoRateSource;

	public CurveViewController(int controlResId, IDataSource<Integer> deadbandSource, IDataSource<Integer> expoRateSource){
		this.controlResId = controlResId;
		this.deadbandSource = deadbandSource;
		this.expoRateSource = expoRateSource;
	}
	
	@Override
	public void initalize(final ControllerInitializeParams params) {
		int color = params.context.getResources().getColor(R.color.cyan_text_main);
		ViewGroup layout = params.view.findViewById(controlResId);
		LineGraphView graphView = new LineGraphView(params.context , "");
		layout.addView(graphView);
		final ExpoCurve expoCurve = new ExpoCurve(graphView, 500, 10, 0, color);
		// Current values are applied before the listeners are added, so the curve is correct even
		// if no change ever fires.
		expoCurve.setDeadband(deadbandSource.get());
		expoCurve.setExpoRate(expoRateSource.get());
		deadbandSource.addListener(new IDataSourceListener<Integer>() { 
			@Override
			public void onDataChanged(IDataSource<Integer> dataSource,
					Integer newValue) {
				expoCurve.setDeadband(newValue);				
			}
		});
		expoRateSource.addListener(new IDataSourceListener<Integer>() { 
			@Override
			public void onDataChanged(IDataSource<Integer> dataSource,
					Integer newValue) {
				expoCurve.setExpoRate(newValue);				
			}
		});		
	}

}
