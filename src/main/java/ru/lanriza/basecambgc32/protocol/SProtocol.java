package ru.lanriza.basecambgc32.protocol;

import java.io.UnsupportedEncodingException;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class SProtocol {
  private static String TAG = LogUtils.makeLogTag(SProtocol.class);

  /**
   * Same value as CMD_READ_PARAMS_EXT2 (0x3E), so a byte equal to 0x3E alone does not tell a frame
   * start from that command.
   */
  public final static byte CMD_PREFIX = 0x3E;
  // Он преобразуется в число со знаком без потери смысла
  public final static byte CODE_CURRENT_SELECTED_PROFILE = (byte) 0xFF;
  public final static byte CMD_REQUEST_RT_DATA = 0x44; // 'D'
  public final static byte CMD_CONTROL_GIMBAL_MOVEMENT = 0x43; // 'C'
  public final static byte CMD_CONFIRM = 0x43; // 'C'
  public final static byte CMD_SELECT_IMU_3 = 0x18; // 24
  public final static byte CMD_BOARD_INFO_3 = 0x14; // 20
  public final static byte CMD_READ_PARAMS_3 = 0x15; // 21
  public final static byte CMD_WRITE_PARAMS_3 = 0x16; // 22
  public final static byte CMD_REALTIME_DATA_3 = 0x17; // 23
  public final static byte CMD_REALTIME_DATA_4 = 0x19; // 25
  public final static byte CMD_READ_PROFILE_NAMES = 0x1C; // 28
  public final static byte CMD_WRITE_PROFILE_NAMES = 0x1D; // 29
  /**
   * -1 in a signed byte is the bit pattern 0xFF.
   */
  public final static byte CMD_ERROR = -1; // 0xFF; // Error
  public final static byte CMD_RESET_DEVICE = 0x72; // 'r'

  public final static byte CMD_READ_PARAMS_EXT = 0x21; // '!' 33
  public final static byte CMD_WRITE_PARAMS_EXT = 0x22; // '"' 34
  public final static byte CMD_AUTO_PID = 0x23; // '#'
  public final static byte CMD_READ_ADJ_VARS_CFG = 0x2B; // '+' 43
  public final static byte CMD_WRITE_ADJ_VARS_CFG = 0x2C; // ',' 44
  public final static byte CMD_API_VIRT_CH_CONTROL = 0x2D; // '-' 45
  public final static byte CMD_READ_PARAMS_EXT2 = 0x3E; // '>' 62
  public final static byte CMD_WRITE_PARAMS_EXT2 = 0x3F; // '?' 63
  public final static byte CMD_CALIBRATE_ACCELEROMETER = 0x41; // 'A'
  public final static byte CMD_EXECUTE_MENU = 0x45; // 'E'
  public final static byte CMD_CALIBRATE_EXT_FC_GAINS = 0x47;
  public final static byte CMD_SWITCH_MOTORS_ON = 0x4D; // 'M' 77
  public final static byte CMD_CALIBRATE_FOLLOW_OFFSET = 0x4F; // 'O' 79
  public final static byte CMD_CALIBRATE_POLES_AND_DIRECTION = 0x50; // 'P' 80
  public final static byte CMD_READ_PROFILE = 0x52; // 'R'
  public final static byte CMD_VERSION = 0x56; // 86
  public final static byte CMD_CONTROL_CONFIG = 0x5A; // 'Z'
  public final static byte CMD_CALIBRATE_GYRO = 0x67; // 'g'
  public final static byte CMD_SWITCH_MOTORS_OFF = 0x6D; // 'm' 109
  public final static byte CMD_DATA_STREAM_INTERVAL = 0x55; // 'U' 85

  public final static byte MENU_CMD_NO = 0;
  public final static byte MENU_CMD_PROFILE1 = 0x01;
  public final static byte MENU_CMD_PROFILE2 = 0x02;
  public final static byte MENU_CMD_PROFILE3 = 0x03;
  /**
   * Profiles 4 and 5 use codes 14 and 15, not 4 and 5. 4 and 5 are the swap commands.
   */
  public final static byte MENU_CMD_PROFILE4 = 0x0E; // 14
  public final static byte MENU_CMD_PROFILE5 = 0x0F; // 15
  public final static byte MENU_CMD_SWAP_PITCH_ROLL = 0x04;
  public final static byte MENU_CMD_SWAP_YAW_ROLL = 0x05;
  public final static byte MENU_CMD_CALIB_ACC = 0x06;
  public final static byte MENU_CMD_RESET = 0x07;
  public final static byte MENU_CMD_SET_ANGLE = 0x08;
  public final static byte MENU_CMD_CALIB_GYRO = 0x09;
  public final static byte MENU_CMD_MOTOR_TOGGLE = 0x0A;
  public final static byte MENU_CMD_MOTOR_ON = 0x0B;
  public final static byte MENU_CMD_MOTOR_OFF = 0x0C;
  public final static byte MENU_CMD_FRAME_UPSIDE_DOWN = 0x0D;
  public final static byte MENU_CMD_CALIB_ACC_TEMP = 0x15;
  public final static byte MENU_CMD_CALIB_GYRO_TEMP = 0x14;
  public final static byte MENU_CMD_CENTER_YAW = 0x23; // 35
  public final static byte MENU_CMD_CENTER_YAW_SHORTEST = 0x27; // 39
  public final static byte MENU_CMD_HOME_POSITION_SHORTEST = 0x26; // 38
  public final static byte MENU_CMD_UNTWIST_CABLES = 0x24; // 36
  public final static byte MENU_CMD_LEVEL_ROLL_PITCH = 0x22; // 34
  public final static byte MENU_CMD_CALIB_MAG = 0x21; // 33
  public final static byte MENU_CMD_RUN_SCRIPT1 = 0x17; // 23
  public final static byte MENU_CMD_RUN_SCRIPT2 = 0x18; // 24
  public final static byte MENU_CMD_RUN_SCRIPT3 = 0x19; // 25
  public final static byte MENU_CMD_RUN_SCRIPT4 = 0x1A; // 26
  public final static byte MENU_CMD_RUN_SCRIPT5 = 0x1B; // 27
  public final static byte MENU_CMD_AUTO_PID = 0x10;
  public final static byte MENU_CMD_LOOK_DOWN = 0x11;
  public final static byte MENU_CMD_HOME_POSITION = 0x12;
  public final static byte MENU_CMD_RC_BIND = 0x13;
  public final static byte MENU_CMD_BUTTON_PRESS = 0x16;

  public static final int MESSAGE_VERSION = 0;
  public static final int MESSAGE_READ_PROFILE = 1;
  public static final int MESSAGE_RT_DATA = 2;
  public static final int MESSAGE_CONFIRM = 3;
  public static final int MESSAGE_BOARD_INFO_3 = 20;
  /**
   * Message ids are independent of the command byte values. Only MESSAGE_RESET_DEVICE matches its
   * command code.
   */
  public static final int MESSAGE_READ_PROFILE_NAMES = 10;
  public static final int MESSAGE_ERROR = -1;
  public static final int MESSAGE_READ_ERROR = -2;
  public static final int MESSAGE_PARSE_ERROR = -3;
  public static final int MESSAGE_WRITE_ERROR = -4;
  public static final int MESSAGE_READ_EXT2 = 40;
  public static final int MESSAGE_READ_ADJ = 39;
  public static final int MESSAGE_READ_EXT = 38;
  public static final int MESSAGE_READ_PARAMS_3 = 41;
  public static final int MESSAGE_AUTO_PID = 35;
  public static final int MESSAGE_RESET_DEVICE = 114; // 'r'

  public static final byte IMU_TYPE_MAIN = 1;
  public static final byte IMU_TYPE_FRAME = 2;

  public final static int DSM2_11MS_10BIT = 1;
  public final static int DSM2_11MS_11BIT = 2;
  public final static int DSM2_22MS_10BIT = 3;
  public final static int DSM2_22MS_11BIT = 4;
  public final static int DSMX_11MS_10BIT = 5;
  public final static int DSMX_11MS_11BIT = 6;
  public final static int DSMX_22MS_10BIT = 7;
  public final static int DSMX_22MS_11BIT = 8;

  public static final int RC_INPUT_ROLL = 1;
  public static final int RC_INPUT_PITCH = 2;
  public static final int RC_INPUT_YAW = 5;
  public static final int RC_INPUT_RC_VIRT_CH_BIT = 0x40; // 64
  public static final int RC_INPUT_API_VIRT_CH_BIT = 0x80; // 128
  public static final int RC_INPUT_ANALOG_BIT = 0x20; // 32
  /**
   * ADC inputs are the analog bit plus the channel number: ADC1 = 32|1 = 33, ADC2 = 34, ADC3 = 35.
   */
  public static final int RC_INPUT_ADC1 = RC_INPUT_ANALOG_BIT | 1;
  public static final int RC_INPUT_ADC2 = RC_INPUT_ANALOG_BIT | 2;
  public static final int RC_INPUT_ADC3 = RC_INPUT_ANALOG_BIT | 3;

  /**
   * One unit of a 14-bit angle is 360/16384 degrees. For example, 4096 units times this scale
   * gives 90.0 degrees.
   */
  public final static float ANGLE14_DEGREE_SCALE = 0.021972656f; // static_cast<float>(360.0f / 16384.0f);

  public final static int AUTO_DETECTION = 0;
  public static final int AUTO_PID_STOP = 0;

  public static final int AUTO_PID_CFG_ROLL = 1;
  public static final int AUTO_PID_CFG_PITCH = 2;
  public static final int AUTO_PID_CFG_YAW = 4;
  public static final int AUTO_PID_CFG_SEND_GUI = 8;
  public static final int AUTO_PID_CFG_KEEP_CURRENT = 0x10;
  /**
   * All five flags combined: 1|2|4|8|16 = 31.
   */
  public static final int AUTO_PID_DEFAULT_CFG = AUTO_PID_CFG_ROLL | AUTO_PID_CFG_PITCH | AUTO_PID_CFG_YAW
      | AUTO_PID_CFG_SEND_GUI | AUTO_PID_CFG_KEEP_CURRENT;

  public final static int FLAG_BLINK_PROFILE = 0x08;
  /**
   * FLAG1_POS_* values are bit positions, not masks. For example, the emergency-stop bit is 1 << 4
   * = 16.
   */
  public final static int FLAG1_POS_REMEBER_LAST_USED_PROFILE = 0;
  public final static int FLAG1_POS_UPSIDE_DOWN_AUTO = 1;
  public final static int FLAG1_POS_SWAP_FRAME_AND_MAIN_SENSORS = 2;
  /**
   * Unlike the POS constants, this and the UART_B flags below are masks already.
   */
  public final static int FLAG1_FRAME_IMU_FF = 0x40; // 64
  public final static int FLAG1_POS_EMERGENCY_STOP = 4;
  /**
   * These positions reuse 0..2 and so refer to a different flag field from the positions above.
   */
  public final static int FLAG1_POS_ADC1_AUTO_DETECTION = 0;
  public final static int FLAG1_POS_ADC2_AUTO_DETECTION = 1;
  public final static int FLAG1_POS_ADC3_AUTO_DETECTION = 2;
  public static final int FLAG1_UART_B_SERIAL_API = 0x0400; // 1024
  public static final int FLAG1_SWAP_RC_SERIAL_UART_B = 0x0200; // 512

  public static final int EXT_FC_INPUT_ROLL = 3;
  public static final int EXT_FC_INPUT_PITCH = 4;
  public static final int RC_VIRT_MODE_NORMAL = 0;
  public static final int RC_VIRT_MODE_CPPM = 1;
  public static final int RC_VIRT_MODE_SBUS = 2;
  public static final int RC_VIRT_MODE_SPEKTRUM = 3;
  public static final int RC_VIRT_MODE_API = 10;
  public static final int INPUT_NO = 0;

  /**
   * Linear scan of names, so the first entry with a matching code wins.
   * CMD_CONTROL_GIMBAL_MOVEMENT and CMD_CONFIRM share 0x43, and the one listed earlier is the name
   * returned.
   */
  public static String getCommandName(byte cmd) {
    for (int i = 0; i < names.length; i++) {
      if (names[i].code == cmd) {
        return names[i].name;
      }
    }
    // A code not in the table falls back to hex. A byte is formatted as its unsigned value, so -1
    // gives "CMD_ff".
    return String.format("CMD_%02x", cmd);
  }

  /**
   * The payload starts at index 3 and takes 7 bytes: board version, a two-byte firmware version,
   * debug mode and two-byte board features. totalCount must be 18 so that it plus the 3 header
   * bytes makes 21.
   */
  public static VersionInfo parseVersionInfo(byte[] bufImu, int totalCount) throws ParseException {
    VersionInfo values = null;
    int offset = 3; // payload starts after the 3 header bytes
    try {
      values = new VersionInfo();
      values.setBoardVer(bufImu[offset++] & 0xFF);
      // Java evaluates arguments left to right, so the two offset++ reads take consecutive bytes
      // in buffer order.
      values.setFirmwareVer(getIntUnsigned(bufImu[offset++], bufImu[offset++]));
      values.setDebugMode(bufImu[offset++] & 0xFF);
      values.setBoardFeatures(getIntUnsigned(bufImu[offset++], bufImu[offset++]));
    } catch (IndexOutOfBoundsException e) {  // offset less buffer - reading beyond boundaries
      throw new ParseException("Wrong parseVersionInfo format: left " + (totalCount - offset) + " bytes");
    }
    // The length check runs only after parsing. A buffer too short for the fields is reported by
    // the catch above with its own "left" count.
    if ((totalCount + 3) != 21) {  // + 3 due to cmd # + length
      throw new ParseException("Wrong parseVersionInfo format: left " + (totalCount - 21) + " bytes");
    }
    return values;
  }

  /**
   * This fills in the VersionInfo already held by MyApplication rather than creating one, so the
   * CMD_VERSION reply must have been parsed first. The new fields land on that shared object.
   */
  public static VersionInfo parseVersionInfo_v3(byte[] bufImu, int totalCount) throws ParseException {
    VersionInfo values = MyApplication.getVersionInfo();
    int offset = 3;
    try {
      byte[] b1 = new byte[9];
      // The copy runs before the null check. A short buffer is therefore reported as a format
      // error even when no VersionInfo exists yet.
      System.arraycopy(bufImu, offset, b1, 0, b1.length);
      offset += b1.length;
      if (values == null)
        throw new ParseException("Command CMD_BOARD_INFO_3 can't be parsed before CMD_BOARD_INFO");
      // The device id is 9 bytes at buffer indexes 3..11.
      values.setDeviceId(b1); // 3 -> 12

      b1 = new byte[12];
      System.arraycopy(bufImu, offset, b1, 0, b1.length);
      offset += b1.length;
      // The MCU id is 12 bytes at indexes 12..23.
      values.setMcuId(b1); // 12 -> 24
    } catch (IndexOutOfBoundsException e) {  // offset less buffer - reading beyond boundaries
      throw new ParseException("Wrong parseVersionInfo_v3 format: left " + (totalCount - offset) + " bytes");
    }
    // totalCount must be 69 (69 + 3 = 72). Bytes after index 23 are accepted but not read.
    if ((totalCount + 3) != 72) {  // + 3 due to cmd # + length
      throw new ParseException("Wrong parseVersionInfo_v3 format: left " + (totalCount - 72) + " bytes");
    }
    return values;
  }

  /**
   * Reads 5 fixed slots of 48 bytes each, starting at index 0 with no header offset. bufImu must
   * hold at least 240 bytes.
   */
  public static void updateProfileNames(byte[] bufImu) {
    DeviceParams params = MyApplication.getDeviceParams();
    for (int i = 0; i < 5; i++) {
      byte[] b = new byte[48];
      System.arraycopy(bufImu, (b.length * i), b, 0, b.length);
      String name = null;
      try {
        name = new String(b, "UTF-8").trim();
        // Everything except letters and decimal digits is stripped, including spaces and zero
        // padding. "My Profile 1" becomes "MyProfile1".
        name = name.replaceAll("[^\\p{L}\\p{Nd}]+", "");
        LogUtils.LOGV("profileName", name);
      } catch (UnsupportedEncodingException e) {
        LogUtils.LOGE(TAG, e.getMessage(), e);
      }
      // A slot that ends up empty is stored as null, not "".
      params.setProfileName(i, name.equals("") ? null : name);
    }
  }

  /**
   * Builds the 240-byte block that updateProfileNames reads: 5 slots of 48 bytes. profileNames
   * must have at least 5 entries.
   */
  public static byte[] getProfileNamesByteArray(String[] profileNames) {
    // New arrays are zero-filled, so unused bytes in each slot stay 0.
    byte[] buf = new byte[5 * 48];
    for (int i = 0; i < 5; i++) {
      String name = profileNames[i];
      try {
        byte[] b0 = {0};
        // A null or empty name copies the single zero byte, leaving the slot all zeros. That reads
        // back as null.
        if (name != null && !name.equals("")) {
          b0 = name.getBytes("UTF-8");
        }
        // Names longer than 48 UTF-8 bytes are cut at 48, which can split a multi-byte character.
        System.arraycopy(b0, 0, buf, i * 48, b0.length < 48 ? b0.length : 48);
      } catch (Exception e) {
        LogUtils.LOGE(TAG, e.getMessage(), e);
      }
    }
    return buf;
  }

  public static class CommandName {
    public final String name;
    public final byte code;

    public CommandName(byte code, String name) {
      this.code = code;
      this.name = name;
    }
  }

  /**
   * Each code appears once, except 0x43, which appears twice. Table order sets which name
   * getCommandName returns.
   */
  public static final CommandName[] names = {
      new CommandName((byte) 20, "CMD_BOARD_INFO_3"),
      new CommandName((byte) 21, "CMD_READ_PARAMS_3"),
      new CommandName((byte) 22, "CMD_WRITE_PARAMS_3"),
      new CommandName((byte) 23, "CMD_REALTIME_DATA_3"),
      new CommandName((byte) 24, "CMD_SELECT_IMU_3"),
      new CommandName((byte) 25, "CMD_REALTIME_DATA_4"),
      new CommandName((byte) 28, "CMD_READ_PROFILE_NAMES"),
      new CommandName((byte) 29, "CMD_WRITE_PROFILE_NAMES"),
      new CommandName(CMD_ERROR, "CMD_ERROR"),
      new CommandName(CMD_READ_PARAMS_EXT, "CMD_READ_PARAMS_EXT"),
      new CommandName(CMD_WRITE_PARAMS_EXT, "CMD_WRITE_PARAMS_EXT"),
      new CommandName(CMD_AUTO_PID, "CMD_AUTO_PID"),
      new CommandName(CMD_READ_ADJ_VARS_CFG, "CMD_READ_ADJ_VARS_CFG"),
      new CommandName(CMD_WRITE_ADJ_VARS_CFG, "CMD_WRITE_ADJ_VARS_CFG"),
      new CommandName(CMD_API_VIRT_CH_CONTROL, "CMD_API_VIRT_CH_CONTROL"),
      new CommandName(CMD_READ_PARAMS_EXT2, "CMD_READ_PARAMS_EXT2"),
      new CommandName(CMD_WRITE_PARAMS_EXT2, "CMD_WRITE_PARAMS_EXT2"),
      new CommandName(CMD_CALIBRATE_ACCELEROMETER, "CMD_CALIBRATE_ACCELEROMETER"),
      new CommandName(CMD_CONTROL_GIMBAL_MOVEMENT, "CMD_CONTROL_GIMBAL_MOVEMENT"),
      new CommandName(CMD_CONFIRM, "CMD_CONFIRM"),
      new CommandName(CMD_REQUEST_RT_DATA, "CMD_REQUEST_RT_DATA"),
      new CommandName(CMD_EXECUTE_MENU, "CMD_EXECUTE_MENU"),
      new CommandName(CMD_CALIBRATE_EXT_FC_GAINS, "CMD_CALIBRATE_EXT_FC_GAINS"),
      new CommandName(CMD_SWITCH_MOTORS_ON, "CMD_SWITCH_MOTORS_ON"),
      new CommandName(CMD_CALIBRATE_FOLLOW_OFFSET, "CMD_CALIBRATE_FOLLOW_OFFSET"),
      new CommandName(CMD_CALIBRATE_POLES_AND_DIRECTION, "CMD_CALIBRATE_POLES_AND_DIRECTION"),
      new CommandName(CMD_READ_PROFILE, "CMD_READ_PROFILE"),
      new CommandName(CMD_VERSION, "CMD_VERSION"),
      new CommandName(CMD_CONTROL_CONFIG, "CMD_CONTROL_CONFIG"),
      new CommandName(CMD_CALIBRATE_GYRO, "CMD_CALIBRATE_GYRO"),
      new CommandName(CMD_SWITCH_MOTORS_OFF, "CMD_SWITCH_MOTORS_OFF"),
      new CommandName(CMD_RESET_DEVICE, "CMD_RESET_DEVICE")
  };
}
