/*
 * Defines the hardware settings page with ten sections, built once when initialize runs and
 * attached top to bottom in array order: motor configuration, axis order, motor power, magnetic
 * linkage, main and frame IMU sensors, IMU calibration, IMU sensor settings, serial connection,
 * and miscellaneous settings. Each section class needs the public (Context,
 * IFavoriteSessionListenter) constructor that BasePageController looks up by reflection;
 * reordering the array reorders the screen.
 */
package ru.lanriza.basecambgc32.ui.pages;

import ru.lanriza.basecambgc32.R;
import ru.lanriza.basecambgc32.ui.sections.HSCalibrateIMUSection;
import ru.lanriza.basecambgc32.ui.sections.HSFrameIMUSensorSection;
import ru.lanriza.basecambgc32.ui.sections.HSIMUSensorSettingsSection;
import ru.lanriza.basecambgc32.ui.sections.HSMagneticLinkageOfMotorSection;
import ru.lanriza.basecambgc32.ui.sections.HSMainIMUSensorSection;
import ru.lanriza.basecambgc32.ui.sections.HSMiscSettingsSection;
import ru.lanriza.basecambgc32.ui.sections.HSMotorConfigurationSection;
import ru.lanriza.basecambgc32.ui.sections.HSMotorPowerSection;
import ru.lanriza.basecambgc32.ui.sections.HSOrderOfAxesSection;
import ru.lanriza.basecambgc32.ui.sections.HSSerialConnectionSection;
import ru.lanriza.basecambgc32.ui.sections.UISection;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class HardwareSettingsPageController extends BasePageController {

	public static final String TAG = LogUtils.makeLogTag("hardware_settings");
	
	private final Class<? extends UISection>[] sections = 
			new Class[] { 
			HSMotorConfigurationSection.class,
			HSOrderOfAxesSection.class,
			HSMotorPowerSection.class,
			HSMagneticLinkageOfMotorSection.class,
			HSMainIMUSensorSection.class,
			HSFrameIMUSensorSection.class,
			HSCalibrateIMUSection.class,
			HSIMUSensorSettingsSection.class,
			HSSerialConnectionSection.class,
			HSMiscSettingsSection.class
			};
	
	public HardwareSettingsPageController(){
		super(R.string.hardware_settings, TAG);
	}

	@Override
	protected Class<? extends UISection>[] getSections() {
		return sections;
	}

}
