/*
 * Holds persisted control settings for the roll, pitch and yaw axes. Each axis has a joystick axis
 * choice and a follow flag. The constructor gives each axis its own default joystick axis,
 * replacing the shared default of `RC_AXIS_NONE`.
 */
package ru.lanriza.basecambgc32.settings;

import ru.lanriza.basecambgc32.protocol.common.DataSourceContainer;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceContainer;
import ru.lanriza.basecambgc32.ui.sections.CControlSection;

public class ControlSettings extends DataSourceContainer {

    public AxisSettings Roll =  new AxisSettings(this, "Roll");
    public AxisSettings Pitch =  new AxisSettings(this, "Pitch");
    public AxisSettings Yaw =  new AxisSettings(this, "Yaw");

    public ControlSettings(IDataSourceContainer parent, String dataSourceName) {
        super(parent, dataSourceName);

        // This runs before `initailize` has made the data source listen to itself, so the shown
        // code does not write it to preferences. A stored value loaded later replaces it.
        Roll.JoistickAxis.set(CControlSection.RC_AXIS_TOP);
        Pitch.JoistickAxis.set(CControlSection.RC_AXIS_Y);
        Yaw.JoistickAxis.set(CControlSection.RC_AXIS_X);
    }

    static public class AxisSettings extends DataSourceContainer {

        /**
         * A copy of the container name, such as "Roll".
         */
        public String NameAxis;

        public AxisSettings(IDataSourceContainer parent, String dataSourceName) {
            super(parent, dataSourceName);
            NameAxis = dataSourceName;
        }

        /**
         * `RC_AXIS_NONE` is only the starting value; all three axes get their own axis in the
         * enclosing constructor.
         */
        public SettingDataSource<Integer> JoistickAxis = new SettingDataSource<>(CControlSection.RC_AXIS_NONE, this, "JoistickAxis");
        public SettingDataSource<Boolean> FollowEnabled = new SettingDataSource<Boolean>(true, this, "FollowEnabled");

    }
}
