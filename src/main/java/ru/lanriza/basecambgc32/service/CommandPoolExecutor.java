/*
 * Sends command frames to a device connection and, for commands that need confirmation, waits for
 * the matching reply with retries. Every write in this class goes through the synchronized
 * sendCommand. executeCommand marks a command id as pending in commandStatus, writes the frame,
 * and blocks until onCommandReceived marks that id as answered or the timeout passes. One
 * single-thread scheduler runs queued sends and the AdjVarState and control controllers.
 * executeCommand pauses the periodic control commands while it waits, and stop() halts all three
 * controllers and shuts the scheduler down.
 */
package ru.lanriza.basecambgc32.service;

import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.ControlCmd;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.protocol.TransportStatistics;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class CommandPoolExecutor implements ICommandPoolExecutor {

    private static final String TAG = LogUtils.makeLogTag(CommandPoolExecutor.class);
    public static final int CMD_DELAY = 100;
    /**
     * Maps a command id, widened to int, to whether a reply arrived since it was last sent. The
     * map is also the monitor that waiting senders sleep on and that onCommandReceived notifies.
     */
    HashMap<Integer, Boolean> commandStatus = new HashMap<>();
    private IDeviceConnection deviceConnection;
    protected ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor;

    private PeriodicalAdjVarStateCommandController mAdjsVarsStatePeriodicalCommandController;
    private PeriodicalControlCommandController mPeriodicalControlCommandController;
    private PeriodicalRealTimeDataCommandController mRealTimeDataCommandController;


    public CommandPoolExecutor(IDeviceConnection connection) {
        this.deviceConnection = connection;
        // With one thread, sends queued by scheduleCommand and ticks of the two controllers given
        // this executor never run at the same time.
        mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
        mRealTimeDataCommandController = new PeriodicalRealTimeDataCommandController(this);
        mAdjsVarsStatePeriodicalCommandController = new PeriodicalAdjVarStateCommandController(this,
                mScheduledThreadPoolExecutor);
        mPeriodicalControlCommandController = new PeriodicalControlCommandController(this,
                mScheduledThreadPoolExecutor);
    }

    @Override
    public final void scheduleCommand(final Command command, final String description) {
        // With zero delay, the send runs as soon as the scheduler thread is free, off the caller's
        // thread.
        mScheduledThreadPoolExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                sendCommand(command, description);
            }
        }, 0, TimeUnit.MILLISECONDS);
    }

    public static void LogCommand(String prefix, Command command) {
        LogCommand(prefix, command, null);
    }

    public static void LogCommand(String prefix, Command command, String comment) {
        byte commandId = command.getCommandId();

        if (MyApplication.isLogEnabled() && IsLoggableCommand(commandId)) {
            if (comment == null)
                LogUtils.LOGD(TAG, prefix + " Cmd:" + command.getName() + " : Raw:" + byteArrayToHexString(command.getRawBytes()));
            else
                LogUtils.LOGD(TAG, prefix + " Cmd:" + command.getName() + " : Msg:" + comment);
        }
    }

    public static String byteArrayToHexString(byte[] array) {
        return byteArrayToHexString(array, array.length);
    }

    public static String byteArrayToHexString(byte[] array, int size) {
        // Each byte takes three characters, so {10, -1} gives " 0a ff"; the capacity is only a
        // starting size.
        StringBuilder builder = new StringBuilder(size * 2);
        for (int i = 0; i < size; i++)
            builder.append(String.format(" %02x", array[i]));
        return builder.toString();
    }

    // Frequently polled commands are excluded from the log
    private static boolean IsLoggableCommand(byte command) {
        return command != SProtocol.CMD_REALTIME_DATA_4
                && command != SProtocol.CMD_REALTIME_DATA_3
                && command != SProtocol.CMD_REQUEST_RT_DATA
                && command != 46
                && command != SProtocol.CMD_CONTROL_GIMBAL_MOVEMENT;
    }

    public IDeviceConnection GetDeviceConnection() {
        return deviceConnection;
    }

    @Override
    public IPeriodicalCommandController getAdjVarStateController() {
        return mAdjsVarsStatePeriodicalCommandController;
    }

    @Override
    public PeriodicalControlCommandController getControlCommandController() {
        return mPeriodicalControlCommandController;
    }

    @Override
    public PeriodicalRealTimeDataCommandController getRealTimeDataCommandController() {
        return mRealTimeDataCommandController;
    }

    @Override
    public final void stop(String description) {
        LogUtils.LOGD(TAG, "stop, reason: " + description);
        mPeriodicalControlCommandController.stop();
        mAdjsVarsStatePeriodicalCommandController.stop();
        mRealTimeDataCommandController.stop();
        // After shutdown the executor takes no new tasks, so later scheduleCommand calls are
        // rejected.
        mScheduledThreadPoolExecutor.shutdown();
    }

    public final void sendControlCommand(ControlCmd controlCmd) {
        // The command is set before start() so the first tick sends it. resume() clears a pause
        // left by executeCommand, and start() does nothing if the controller is already running.
        mPeriodicalControlCommandController.setCommand(controlCmd);
        mPeriodicalControlCommandController.start();
        mPeriodicalControlCommandController.resume();
    }

    @Override
    public void onCommandReceived(Command command) {
        synchronized (commandStatus) {
            byte id = command.getCommandId();
            commandStatus.put((int) id, true);
            // This response also confirms the command id carried in its first data byte
            if (id == SProtocol.CMD_CONFIRM) {
                byte[] data = command.getRawBytes();
                // Index 4 is the first byte after the 4-byte header.
                byte realCommand = data[4];
                commandStatus.put((int) realCommand, true);
            }
            // notifyAll wakes every waiter; each one rechecks its own id and sleeps again if that
            // id is still pending.
            commandStatus.notifyAll();
        }
    }

    @Override
    public boolean executeCommand(Command command) {
        // Keeps periodic control commands from being sent while this command waits; resume() below
        // restarts them whatever the result.
        mPeriodicalControlCommandController.pause();
        boolean result = false;
        TransportStatistics.getPackageStatistic(command.getCommandId()).totalExecCommandCount.incrementAndGet();
        int retryCount = 0;
        // Up to five attempts, each waiting the command's own timeout, so with the default 3000 ms
        // a caller can block about 15 seconds.
        while (retryCount < 5 && !result) {
            Log.e("TEST", String.valueOf(retryCount));
            boolean currentResult = internalExecuteCommand(command);
            result = result || currentResult;
            if (result) {
                break;
            } else {
                TransportStatistics.getPackageStatistic(command.getCommandId()).failedAttemptsExecCommandCount.incrementAndGet();
            }
            retryCount++;
        }

        if (result) {
            TransportStatistics.getPackageStatistic(command.getCommandId()).successExecCommandCount.incrementAndGet();
        } else {
            TransportStatistics.getPackageStatistic(command.getCommandId()).failedExecCommandCount.incrementAndGet();
        }

        // Attempts counts the failed tries before success: 0 when the first try succeeds, 2 when
        // the third succeeds, and 5 when all fail, because the loop breaks before incrementing.
        LogCommand("<Device> ---------", command, " Status=" + (result ? "OK" : "ER") + " Attempts=" + retryCount + ", "
                + " RawData: " + byteArrayToHexString(command.getRawBytes()));
        Log.e("TEST", (result ? "OK " : "ERROR "));
        mPeriodicalControlCommandController.resume();
        return result;
    }

    private boolean internalExecuteCommand(Command command) {
        Log.e("TEST", "internalExecuteCommand");
        boolean commandExecuted = false;
        synchronized (commandStatus) {
            // The id is marked pending before the write so that a reply arriving before the wait
            // starts is not lost. This put also makes sure get() below finds an entry.
            commandStatus.put((int) command.getCommandId(), false);
        }
        sendCommand(command, "execute command");
        long startTime = System.currentTimeMillis();
        long endTime = startTime + command.getWaitResponseTimeoutInMs();

        synchronized (commandStatus) {
            while (!commandExecuted) {
                if (commandStatus.get((int) command.getCommandId())) {
                    commandExecuted = true;
                    break;
                }
                // wait can return early because of another id's reply or spuriously, so the time
                // left is recomputed from the fixed deadline on each pass.
                long remaining = endTime - System.currentTimeMillis();
                if (remaining <= 0) {
                    break;
                }
                try {
                    commandStatus.wait(remaining);
                } catch (InterruptedException e) {
                    // An interrupt ends this attempt as failed.
                    return commandExecuted;
                }
            }
        }
        return commandExecuted;
    }

    @Override
    public synchronized void sendCommand(Command command, String description) {
        Log.e("TEST", "sendCommand");
        byte[] rawData = command.getRawBytes();
        Log.e("TEST", "Command name " + SProtocol.getCommandName(command.getCommandId()));
        LogCommand("<Device> <<<<<<<<<", command);
        deviceConnection.write(rawData);
        Log.e("TEST", "deviceConnection.write(rawData);");
        TransportStatistics.getPackageStatistic(command.getCommandId()).totalSendCommandCount.incrementAndGet();
        Log.e("TEST", "TransportStatistics.getPackageStatistic(command.getCommandId()).totalSendCommandCount.incrementAndGet()");
    }


}
