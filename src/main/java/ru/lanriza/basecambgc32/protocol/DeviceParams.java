/*
 * Root of the device parameter tree: it registers itself with no parent under the name Device, and
 * owns the current profile plus MAX_PROFILES name entries keyed Profile[0] to Profile[4].
 */
package ru.lanriza.basecambgc32.protocol;

import ru.lanriza.basecambgc32.protocol.common.DataSourceContainer;
import ru.lanriza.basecambgc32.protocol.common.DeviceDataSource;
import ru.lanriza.basecambgc32.protocol.common.DeviceSettingSection;

public class DeviceParams extends DataSourceContainer {

    public static final int MAX_PROFILES = 5;
    public Profile Profile = new Profile(this, "CurrentProfile");

    @SuppressWarnings("unchecked")
    public DeviceDataSource<String>[] ProfileNames = new DeviceDataSource[MAX_PROFILES];

    public DeviceParams() {
        super(null, "Device");
        // Each name defaults to a one-based label, so index 0 holds Profile 1 and index 4 holds
        // Profile 5.
        for (int i = 0; i < MAX_PROFILES; i++) {
            ProfileNames[i] = new DeviceDataSource<String>("Profile "
                    + (i + 1), this, "Profile[" + i + "]",
                    DeviceSettingSection.PROFILES);

        }
    }

    // ///////////////////
    // Оболочка для обращения к текущему профайлу напрямую
    // //////////////////
    public int getCurrentProfileId() {
        return Profile.Id.get();
    }

    public Profile getCurrentProfile() {
        return Profile;
    }

    public void setProfileName(int profileIndex, String Name) {
        // A null or empty name restores the default label, e.g. setProfileName(2, "") stores
        // Profile 3; an index outside 0..4 throws.
        if ((Name == null) || (Name.isEmpty()))
            ProfileNames[profileIndex].set("Profile " + new Integer(profileIndex + 1).toString());
        else
        ProfileNames[profileIndex].set(Name);
    }

}
