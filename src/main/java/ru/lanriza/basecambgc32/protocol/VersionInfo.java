/*
 * Holds board and firmware version numbers, two id byte arrays kept by reference, and a
 * boardFeatures bit mask that the two feature methods test.
 */
package ru.lanriza.basecambgc32.protocol;

public class VersionInfo {

	private int boardVer;
	private int firmwareVer;
	private int debugMode;
	private int boardFeatures;
	private byte[] deviceId;
	private byte[] mcuId;

	/**
	 * Single-bit masks, so each can be tested on its own with &.
	 */
	public static final int BOARD_FEATURE_3AXIS = 1;
	public static final int BOARD_FEATURE_BAT_MONITORING = 2;

	public int getBoardVer() {
		return boardVer;
	}

	public void setBoardVer(int boardVer) {
		this.boardVer = boardVer;
	}

	public int getFirmwareVer() {
		return firmwareVer;
	}

	public void setFirmwareVer(int firmwareVer) {
		this.firmwareVer = firmwareVer;
	}

	public int getDebugMode() {
		return debugMode;
	}

	public void setDebugMode(int debugMode) {
		this.debugMode = debugMode;
	}

	public int getBoardFeatures() {
		return boardFeatures;
	}

	public void setBoardFeatures(int boardFeatures) {
		this.boardFeatures = boardFeatures;
	}

	public byte[] getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(byte[] deviceId) {
		this.deviceId = deviceId;
	}

	public byte[] getMcuId() {
		return mcuId;
	}

	public void setMcuId(byte[] mcuId) {
		this.mcuId = mcuId;
	}

    public boolean hasExpansionBoard()
    {
        // Tests bit value 1 alone: features 3 gives true for both checks, while features 2 gives
        // false here and true for battery monitoring.
        return ((boardFeatures & BOARD_FEATURE_3AXIS ) > 0);
    }

    public boolean hasBatterryMonitoring()
    {
        return ((boardFeatures & BOARD_FEATURE_BAT_MONITORING ) > 0);
    }

}
