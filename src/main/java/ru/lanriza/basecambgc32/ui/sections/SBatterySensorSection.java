/*
 * Each battery threshold in the profile (alarm, motor cutoff, compensation reference) holds both
 * an on/off state and a voltage in one signed integer. A positive value means on, and its absolute
 * value is the voltage in hundredths of a volt. Two adapter types wrap the same profile field: the
 * toggle reads and writes only the sign, and the number field reads and writes only the magnitude,
 * so each preserves the other. A spinner of battery presets fills all three magnitudes from
 * per-cell constants and then schedules a settings write.
 */
package ru.lanriza.basecambgc32.ui.sections;

import android.content.Context;
import android.view.View;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.app.ViewLevel;
import ru.lanriza.basecambgc32.protocol.common.DeviceSettingSection;
import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.ui.ParamsUIFactory;
import ru.lanriza.basecambgc32.ui.sections.common.DataSourceAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.NumberEditController;
import ru.lanriza.basecambgc32.ui.sections.common.NumericDataAdapter;
import ru.lanriza.basecambgc32.ui.sections.common.ToogleEditController;
import ru.lanriza.basecambgc32.ui.sections.common.UISectionEx;
import ru.lanriza.basecambgc32.widget.WellSpinner;

public class SBatterySensorSection extends UISectionEx
{
	
	/**
	 * Values are hundredths of a volt: 2520 is shown as 25.20.
	 */
	private static final float BAT_MULTIPLIER = 0.01f;

	
	/**
	 * Per-cell voltages in hundredths: LiPo 3.60 alarm, 3.30 cutoff and 4.20 full, then LiFe 3.00,
	 * 2.80 and 3.30.
	 */
	static final int LIPO_ALARM_THRESHOLD = 360;
	static final int LIPO_CUTOFF_THRESHOLD = 330;
	static final int LIPO_FULL_CHARGE = 420;
	static final int LIFE_ALARM_THRESHOLD = 300;
	static final int LIFE_CUTOFF_THRESHOLD = 280;
	static final int LIFE_FULL_CHARGE = 330;
	
	public SBatterySensorSection(Context context,IFavoriteSessionListenter favoriteSessionListenter)
	{
		super(context,R.layout.f_s_battery_sensor,favoriteSessionListenter,ViewLevel.AdvancedUser);
		
		
		
	}
	class VoltageOnOffDataSourceAdapter extends DataSourceAdapter<Integer,Boolean>
	{

		public VoltageOnOffDataSourceAdapter(IDataSource<Integer> dataSource)
		{
			super(dataSource, "[>0]");
		}

		@Override
		public  Boolean get()
		{
			// Zero counts as off, like any negative value.
			return dataSource.get()>0;
		}

		@Override
		public void set(Boolean value)
		{
			if(value)
			{
				// Only the sign flips and the magnitude is kept: -1440 becomes 1440. A stored 0
				// stays 0, so the toggle still reads off.
				dataSource.set(Math.abs(dataSource.get()));
			}
			else
			{
				dataSource.set(-Math.abs(dataSource.get()));
			}

		}
		
		
	}
	class VoltageValueDataSourceAdapter extends DataSourceAdapter<Integer,Integer>
	{

		public VoltageValueDataSourceAdapter(IDataSource<Integer> dataSource)
		{
			super(dataSource, "[ABS]");

		}

		@Override
		public Integer get()
		{
			return Math.abs(dataSource.get());
		}

		@Override
		public void set(Integer value)
		{
			// The new magnitude keeps the current state: with -1080 stored, entering 1200 stores
			// -1200. A stored 0 counts as off, so the value is stored negated.
			if(dataSource.get()>0)
			{
				dataSource.set(value);
			}
			else
			{
				dataSource.set(-value);
			}
			

		}
		
		
	}

	@Override
	protected void initialize(View view, Context context)
	{

		 RegistryControl(new ToogleEditController(R.id.tbAlarmLevel,new VoltageOnOffDataSourceAdapter(MyApplication.getCurrentProfile().BatThresholdAlarm)));
		 RegistryControl(new ToogleEditController(R.id.tbMotorsLevel,new VoltageOnOffDataSourceAdapter(MyApplication.getCurrentProfile().BatThresholdMotors)));
		 RegistryControl(new ToogleEditController(R.id.tbCompensateLevel,new VoltageOnOffDataSourceAdapter(MyApplication.getCurrentProfile().BatCompRef)));


		 {
			 // One adapter with the 0..2520 range (0.00 to 25.20 volts) serves all three voltage
			 // fields.
			 NumericDataAdapter dataAdapter=new NumericDataAdapter(0,2520, "0.00",BAT_MULTIPLIER);
			 
			 VoltageValueDataSourceAdapter alarmSource = new VoltageValueDataSourceAdapter(MyApplication.getCurrentProfile().BatThresholdAlarm);
			 VoltageValueDataSourceAdapter motorSource = new VoltageValueDataSourceAdapter(MyApplication.getCurrentProfile().BatThresholdMotors);
			 VoltageValueDataSourceAdapter compRefSource = new VoltageValueDataSourceAdapter(MyApplication.getCurrentProfile().BatCompRef);
			 
			 
			 RegistryControl(new NumberEditController(R.id.etAlarmLevel,alarmSource, dataAdapter));
			 RegistryControl(new NumberEditController(R.id.etMotorsLevel,motorSource, dataAdapter));
			 RegistryControl(new NumberEditController(R.id.etCompensateLevel,compRefSource, dataAdapter));

			 
			 WellSpinner batSpinner = view.findViewById(R.id.spDefault);
			 batSpinner.setList(ParamsUIFactory.getDefaultBattaryList(context));
			 batSpinner.setOnUserSelectedListeners(new WellSpinner.OnUserSelectedListener()
			 {
				 
				@Override
				public void onUserSelected(int value)
				{
					// LiPo presets from S2 to S6 give 2 to 6 cells counted from S2: S4 gives 4
					// cells, so alarm is 1440, cutoff 1320 and reference 1680.
					if(value>=ParamsUIFactory.BATTERY_LIPO_S2&&value<=ParamsUIFactory.BATTERY_LIPO_S6)
					{
						int cells=2+(value-ParamsUIFactory.BATTERY_LIPO_S2);

						// Setting through the magnitude adapters keeps each threshold's on/off
						// sign, so a disabled threshold stays disabled.
						alarmSource.set(cells*LIPO_ALARM_THRESHOLD);
						motorSource.set(cells*LIPO_CUTOFF_THRESHOLD);
						compRefSource.set(cells*LIPO_FULL_CHARGE);
						// A write is scheduled only when the selection falls in a preset range;
						// other spinner values change nothing.
						deviceOperationService.scheduleWriteCommand(DeviceSettingSection.DEFAULT,"SBS changed");
					}

					// LiFe presets from S2 to S7: S3 gives 3 cells, so alarm is 900, cutoff 840
					// and reference 990.
					if(value>=ParamsUIFactory.BATTERY_LIFE_S2&&value<=ParamsUIFactory.BATTERY_LIFE_S7)
					{
						int cells=2+(value-ParamsUIFactory.BATTERY_LIFE_S2);
						
						alarmSource.set(cells*LIFE_ALARM_THRESHOLD);
						motorSource.set(cells*LIFE_CUTOFF_THRESHOLD);
						compRefSource.set(cells*LIFE_FULL_CHARGE);
						deviceOperationService.scheduleWriteCommand(DeviceSettingSection.DEFAULT,"SBS changed");
					}

				}
			});
		}
		 
		 

	}

	

}
