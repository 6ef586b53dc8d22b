/*
 * Wraps an ICommandPoolExecutor that start sets and stop clears, and turns app-level requests into
 * protocol Commands: profile writes and reads, motors, control, menu, virtual channels and
 * streaming. Every public method checks the executor first. While it is null, a call does nothing
 * or returns false, so calls before start or after stop are dropped without notice. There are two
 * delivery paths. scheduleCommand takes a log label and returns nothing, while executeCommand
 * passes its boolean result back to the caller. Periodic traffic goes to three controllers fetched
 * from the executor: control commands, adjustable-variable state and real-time data.
 */
package ru.lanriza.basecambgc32.service;

import java.util.ArrayList;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.ControlCmd;
import ru.lanriza.basecambgc32.protocol.ControlConfigCmd;
import ru.lanriza.basecambgc32.protocol.DeviceParams;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.protocol.common.DeviceSettingSection;
import ru.lanriza.basecambgc32.ui.sections.CControlSection;
import ru.lanriza.basecambgc32.ui.sections.VirtualChannel;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class DeviceOperationService
{
    /**
     * Timeout byte that leads the version request payload on a Bluetooth LE link; other links send
     * the version command with no payload.
     */
    private final static int timeoutBLE = 20;
    private ICommandPoolExecutor commandPoolExecutor;

    /**
     * Must be called before any other method has effect; it replaces a previous executor without
     * stopping it.
     */
    public void start(ICommandPoolExecutor _commandPoolExecutor)
    {
        commandPoolExecutor = _commandPoolExecutor;
    }

    /**
     * Passes the message to the executor's own stop and drops the reference, so a second call does
     * nothing.
     */
    public void stop(String message)
    {
        if (commandPoolExecutor != null)
        {
            commandPoolExecutor.stop(message);
            commandPoolExecutor = null;
        }
    }

    //region poll command

    public void scheduleWriteCommand(int tpwrite, String info)
    {
        // Without an executor nothing is written or read. writeCurrentProfile also skips the write
        // when version info is null, but the matching read below is still scheduled in that case.
        if (commandPoolExecutor != null) {
            // The write is scheduled before the matching read so the read returns the values just
            // written; tpwrite picks the block: DEFAULT, EXT, EXT2 or ADJ_CFG.
            writeCurrentProfile(tpwrite, "Send write command" + info);
            if (tpwrite == DeviceSettingSection.DEFAULT)
            {
                readProfile();
            }
            if (tpwrite == DeviceSettingSection.EXT) {
                readExtParam();
            }
            if (tpwrite == DeviceSettingSection.EXT2) {
                readExtParam2();
            }
            if (tpwrite == DeviceSettingSection.ADJ_CFG) {
                readAdjVarsCfg();
            }
        }
    }

    /**
     * Starts or stops the executor's periodic adjustable-variable state requests; does nothing
     * without an executor.
     */
    public void enableAdjsVarsState(boolean isWork) {
        if(commandPoolExecutor == null)
            return;

        if(isWork)
        {
            commandPoolExecutor.getAdjVarStateController().start();
        } else
        {
            commandPoolExecutor.getAdjVarStateController().stop();
        }
    }

    public boolean requestVersion()
    {
            // With no executor the connection type falls back to USB, so the payload-less form is
            // built and executeCommand then returns false.
            final Command command =
                    GetDeviceConnectionType() == DeviceConnectionType.BluetoothLe ?
                            Command.Create(SProtocol.CMD_VERSION, new byte[]{(byte) timeoutBLE, 0}) :
                            Command.Create(SProtocol.CMD_VERSION);
        return executeCommand(command);
    }

    /**
     * Reports USB whenever no executor is set, so callers can ask before start.
     */
    public DeviceConnectionType GetDeviceConnectionType() {
        return commandPoolExecutor != null
                ? commandPoolExecutor.GetDeviceConnection().getType() : DeviceConnectionType.USB;
    }

    public boolean executeCommand(Command command) {
        // The short-circuit keeps a null executor from being dereferenced and yields false.
        return commandPoolExecutor != null && commandPoolExecutor.executeCommand(command);
    }

    public void startRealTimeDataRequests() {
        if (commandPoolExecutor != null)
            commandPoolExecutor.getRealTimeDataCommandController().start();
    }

    public void readProfile()
    {
        if (commandPoolExecutor != null) {
            // The one-byte payload selects the currently selected profile, so the read returns the
            // main parameter block of whichever profile is active.
            Command readParamsCommand = Command.Create(SProtocol.CMD_READ_PARAMS_3, new byte[]{SProtocol.CODE_CURRENT_SELECTED_PROFILE});
            commandPoolExecutor.scheduleCommand(readParamsCommand, "readProfile CMD_READ_PARAMS_3 ");
        }
    }

    /**
     * Same pattern as readProfile for the extended block; the log label is fixed text.
     */
    public void readExtParam() {
        if (commandPoolExecutor != null) {
            Command readExtParamCommand = Command.Create(SProtocol.CMD_READ_PARAMS_EXT, new byte[]{SProtocol.CODE_CURRENT_SELECTED_PROFILE});
            commandPoolExecutor.scheduleCommand(readExtParamCommand, "ReadExtParam(int delay)");
        }
    }

    public void readExtParam2() {
        if (commandPoolExecutor != null) {
            Command readExtParam2Command = Command.Create(SProtocol.CMD_READ_PARAMS_EXT2, new byte[]{SProtocol.CODE_CURRENT_SELECTED_PROFILE});
            commandPoolExecutor.scheduleCommand(readExtParam2Command, "ReadExtParam2(int delay)");
        }
    }

    public void readAdjVarsCfg() {
        if(commandPoolExecutor != null) {
            // Unlike the profile reads, this config read carries no payload.
            Command command = Command.Create(SProtocol.CMD_READ_ADJ_VARS_CFG);
            commandPoolExecutor.scheduleCommand(command, "ReadAdjVarsCfg(int delay)");
        }
    }

    /**
     * The controller recomputes the interval from the Hz setting and its paused flag and sends it
     * at once.
     */
    public void restartRealTimeDataRequestsIfStarted() {
        if (commandPoolExecutor != null)
            commandPoolExecutor.getRealTimeDataCommandController().restartIfStarted();
    }

    public void sendControlCommand(ControlCmd cmd) {
        if (commandPoolExecutor == null)
            return;

        // Stored first so the periodic controller serializes this command on its next tick.
        commandPoolExecutor.getControlCommandController().setCommand(cmd);
        // A stop (mode 0) is set after the periodic sends have ended, so it goes out once here.
        if (cmd.Roll.Mode == CControlSection.MODE_NO_CONTROL)
            commandPoolExecutor.scheduleCommand(Command.Create(SProtocol.CMD_CONTROL_GIMBAL_MOVEMENT, SProtocol.getCmdControlDataArray(cmd)), "stop control");
    }

    public void sendControlConfigCommand(ControlConfigCmd cmd)
    {
        if (commandPoolExecutor != null) {
            // Sent once through the schedule queue, not repeated by a periodic controller.
            Command command = Command.Create(SProtocol.CMD_CONTROL_CONFIG, SProtocol.getCMDControlConfigDataArray(cmd));
            commandPoolExecutor.scheduleCommand(command, "update cmd control config");
        }
    }

    public final void turnMotors(boolean enable)
    {
        // The command is built even without an executor but only scheduled when one is set.
        Command command = Command.Create(enable ? SProtocol.CMD_SWITCH_MOTORS_ON : SProtocol.CMD_SWITCH_MOTORS_OFF);

        if (commandPoolExecutor != null)
        {
            commandPoolExecutor.scheduleCommand(command, "turn motors " + enable);
        }
    }

    /**
     * Pause sets the controller's paused flag and sends an interval of 0; resume clears the flag
     * and sends the configured rate.
     */
    public void onRTDataRequestsPause() {
        if (commandPoolExecutor != null)
            commandPoolExecutor.getRealTimeDataCommandController().pause();
    }

    public void onRTDataRequestsResume() {
        if (commandPoolExecutor != null)
            commandPoolExecutor.getRealTimeDataCommandController().resume();
    }

    /**
     * Serializes the matching block of the shared device params held by MyApplication and
     * schedules the write. Version info must be present, otherwise only an error is logged. A
     * tp_out other than DEFAULT, EXT, EXT2 or ADJ_CFG schedules nothing.
     */
    private void writeCurrentProfile(int tp_out, String info)
    {
        if(MyApplication.getVersionInfo() != null && commandPoolExecutor != null) {
                if (tp_out == DeviceSettingSection.DEFAULT) {
                    byte[] data = SProtocol.getProfileDataArray(MyApplication.getDeviceParams());
                    final Command command = Command.Create(SProtocol.CMD_WRITE_PARAMS_3, data);
                    commandPoolExecutor.scheduleCommand(command, "write profile " + info);
                }
                else if (tp_out == DeviceSettingSection.EXT) {
                    byte[] data = SProtocol.getProfileDataArrayExt(MyApplication.getDeviceParams());
                    final Command command = Command.Create(SProtocol.CMD_WRITE_PARAMS_EXT, data);
                    commandPoolExecutor.scheduleCommand(command, "write profile ext " + info);
                }
                else if (tp_out == DeviceSettingSection.EXT2) {
                    byte[] data = SProtocol.getProfileDataArrayExt2(MyApplication.getDeviceParams());
                    final Command command = Command.Create(SProtocol.CMD_WRITE_PARAMS_EXT2, data);
                    commandPoolExecutor.scheduleCommand(command, "write profile ext2 " + info);
                }

                // ADJ_CFG is tested in its own if, after the else-if chain.
                if(tp_out == DeviceSettingSection.ADJ_CFG) {
                    byte[] data = SProtocol.getProfileDataArrayAdjVarsCfg(MyApplication.getDeviceParams());
                    final Command command = Command.Create(SProtocol.CMD_WRITE_ADJ_VARS_CFG, data);
                    commandPoolExecutor.scheduleCommand(command, "write adj vars " + info);
                }
        }else {
            // The tag is built from CommandPoolExecutor's class, so this error is logged under
            // that tag.
            LogUtils.LOGE(LogUtils.makeLogTag(CommandPoolExecutor.class), "version info is null");
        }
    }

    /**
     * Gathers all MAX_PROFILES names from the shared params into one command and returns
     * executeCommand's result, or false with no executor. ProfileNames must hold at least
     * MAX_PROFILES entries or the loop throws.
     */
    public boolean executeWriteProfileNames() {
        if(commandPoolExecutor == null)
            return false;

        final DeviceParams deviceParams = MyApplication.getDeviceParams();
        final String[] names = new String[DeviceParams.MAX_PROFILES];

        for(int i = 0; i < names.length; i++) {
            names[i] = deviceParams.ProfileNames[i].get();
        }

        final Command command = Command.Create(
                SProtocol.CMD_WRITE_PROFILE_NAMES,
                SProtocol.getProfileNamesByteArray(names));

        return commandPoolExecutor.executeCommand(command);
    }

    //endregion

    public final boolean executeChangeProfile(int profile) {
        if(commandPoolExecutor == null)
            return false;

        // Profiles 0 to 2 map to menu codes by adding one, e.g. profile 1 sends 2. Profiles 3 and
        // 4 use their own menu constants, and any other index returns false without sending.
        if (profile >= 0 && profile <= 2) {
            Command command = Command.Create(SProtocol.CMD_EXECUTE_MENU, new byte[]{(byte) (profile + 1)});
            return commandPoolExecutor.executeCommand(command);
        }
        else if (profile == 3)
        {
            Command command = Command.Create(SProtocol.CMD_EXECUTE_MENU, new byte[]{SProtocol.MENU_CMD_PROFILE4});
            return commandPoolExecutor.executeCommand(command);
        }
        else if (profile == 4)
        {
            Command command = Command.Create(SProtocol.CMD_EXECUTE_MENU, new byte[]{SProtocol.MENU_CMD_PROFILE5});
            return commandPoolExecutor.executeCommand(command);
        }
        return false;
    }

    public void writeVirtualChannels(ArrayList<VirtualChannel> virtualChannels) {
        if(commandPoolExecutor != null) {
            // The whole channel list is serialized into one scheduled command.
            final Command command = Command.Create(
                    SProtocol.CMD_API_VIRT_CH_CONTROL, SProtocol.getVirtualChannelsCfg(virtualChannels));
            commandPoolExecutor.scheduleCommand(command, "write vitrual channels");
        }
    }

    /**
     * Incoming frames go to the executor and are dropped while no executor is set.
     */
    public void onCommandReceived(Command command) {
        if(commandPoolExecutor != null)
            commandPoolExecutor.onCommandReceived(command);
    }

    /**
     * Starts the periodic control-command sends, which repeat whatever sendControlCommand last
     * stored.
     */
    public void enableCommandRequests() {
        if(commandPoolExecutor != null)
            commandPoolExecutor.getControlCommandController().start();
    }

    public void disableCommandRequests() {
        if(commandPoolExecutor != null)
            commandPoolExecutor.getControlCommandController().stop();
    }
}
