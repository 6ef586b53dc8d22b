package ru.lanriza.basecambgc32.protocol;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.common.DeviceDataSource;

@SuppressWarnings("all")
public class SProtocol {

	/**
	 * Parses the extended device parameter block from a received byte array
	 * and writes the values into the current profile.
	 */
	static public void updateDeviceParamsExt(byte[] buf, int len) throws ParseException {
		DeviceParams deviceParams = MyApplication.getDeviceParams();
		final int N_AXIS = 3;
		byte dataType;
		int i;
		// Every later read advances i, so the field order below must match the device's byte
		// layout exactly.
		i = 0; dataType = buf[i++];
		try {
			i += 2; // skip two header bytes
			byte profileNumber = buf[i++];
			Profile currentProfile = deviceParams.getCurrentProfile();
			// Each per-axis loop reads three bytes in roll, pitch, yaw order. The wire layout
			// depends on this array order.
			Profile.EulerAngle[] euler = new Profile.EulerAngle[] {
					currentProfile.getRoll(),
					currentProfile.getPitch(),
					currentProfile.getYaw(),
			};
			// The & 0xff mask makes the byte unsigned, giving 0..255. For example, byte -1 becomes
			// 255.
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].Notch1Freq.set((int) buf[i++] & 0xff);
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].Notch1Width.set((int) buf[i++] & 0xff);
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].Notch2Freq.set((int) buf[i++] & 0xff);
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].Notch2Width.set((int) buf[i++] & 0xff);
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].Notch3Freq.set((int) buf[i++] & 0xff);
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].Notch3Width.set((int) buf[i++] & 0xff);
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].LpfFreq.set((getIntUnsigned(buf[i++], buf[i++])));
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].FiltersEn.set((int) buf[i++] & 0xff);
			// Java evaluates arguments left to right, so each getIntSigned gets the two bytes in
			// buffer order. Each axis takes two consecutive bytes.
			currentProfile.setEncoderOffset(getIntSigned(buf[i++], buf[i++]), getIntSigned(buf[i++], buf[i++]), getIntSigned(buf[i++], buf[i++]));
			currentProfile.setEncoderFldOffset(getIntSigned(buf[i++], buf[i++]), getIntSigned(buf[i++], buf[i++]), getIntSigned(buf[i++], buf[i++]));
			currentProfile.setEncoderManualSetTime((int) buf[i++] & 0xff, (int) buf[i++] & 0xff, (int) buf[i++] & 0xff);
			currentProfile.setMotorHeatingFactor((int) buf[i++] & 0xff, (int) buf[i++] & 0xff, (int) buf[i++] & 0xff);
			currentProfile.setMotorCollingFactor((int) buf[i++] & 0xff, (int) buf[i++] & 0xff, (int) buf[i++] & 0xff);
			currentProfile.setReservedParamsExt(getIntUnsigned(buf[i++], buf[i++]));
			currentProfile.FollowInsideDeadband.set((int) buf[i++] & 0xff);
			currentProfile.setMotorMagLink((int) buf[i++] & 0xff, (int) buf[i++] & 0xff, (int) buf[i++] & 0xff);
			currentProfile.setMotorGearing(getIntUnsigned(buf[i++], buf[i++]), getIntUnsigned(buf[i++], buf[i++]), getIntUnsigned(buf[i++], buf[i++]));
			// The raw signed bytes are passed on unchanged.
			currentProfile.setEncoderLimitMin(buf[i++], buf[i++], buf[i++]);
			currentProfile.setEncoderLimitMax(buf[i++], buf[i++], buf[i++]);

			// Gains are not masked, so they keep the signed range -128..127.
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].Notch1Gain.set((int) buf[i++]);
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].Notch2Gain.set((int) buf[i++]);
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].Notch3Gain.set((int) buf[i++]);

			currentProfile.BeeperVolume.set((int) buf[i++] & 0xff);

			currentProfile.setEncoderGearRatio(getIntUnsigned(buf[i++], buf[i++]), getIntUnsigned(buf[i++], buf[i++]), getIntUnsigned(buf[i++], buf[i++]));
			currentProfile.setEncoderType((int) buf[i++] & 0xff, (int) buf[i++] & 0xff, (int) buf[i++] & 0xff);
			currentProfile.setEncoderCfg((int) buf[i++] & 0xff, (int) buf[i++] & 0xff, (int) buf[i++] & 0xff);

			for(int axis=0; axis<N_AXIS; axis++) euler[axis].OuterP.set((int) buf[i++] & 0xff);
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].OuterI.set((int) buf[i++] & 0xff);
			currentProfile.setMagAxisTop(buf[i++]);
			currentProfile.setMagAxisRight(buf[i++]);
			currentProfile.setMagTrust((int) buf[i++] & 0xff);
			currentProfile.setMagDeclination(buf[i++]);
			currentProfile.AccLpfFreq.set(getIntUnsigned(buf[i++], buf[i++]));
			for(int axis=0; axis<N_AXIS; axis++) euler[axis].DTermLpfFreq.set((int) buf[i++] & 0xff);

		} catch(IndexOutOfBoundsException e) {
			// A short buffer ends parsing here. The fields read before the overrun stay written
			// into the profile, because each value is stored as soon as it is read.
			throw new ParseException("Wrong updateDeviceParamsExt format: left " + (len - i) + " bytes");
		}
		// A complete block must consume exactly len + 3 bytes: the type byte, two header bytes,
		// then len bytes of fields. Anything else is rejected, but the profile has already been
		// updated by then.
		if(len + 2 != i - 1)
			throw new ParseException("Wrong updateDeviceParamsExt format: left " + (len - i + 1) + " bytes");
	}

}
