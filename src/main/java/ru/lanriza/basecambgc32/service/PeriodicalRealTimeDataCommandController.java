/*
 * Controls the device's real-time data stream by sending a stream-interval command rather than by
 * polling. Every public method funnels into configureRealTimeRequest. It sends the configured rate
 * only when asked to start, not paused and the setting is positive, and sends 0 otherwise. pause
 * and resume set mPaused before sending, so a start or restart while paused still sends 0 until
 * resume.
 */
package ru.lanriza.basecambgc32.service;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.SProtocol;
import ru.lanriza.basecambgc32.utils.LogUtils;

public class PeriodicalRealTimeDataCommandController implements IPeriodicalCommandController{
    private final static String TAG = LogUtils.makeLogTag(PeriodicalRealTimeDataCommandController.class);
    private final ICommandPoolExecutor mCommandPoolExecutor;
    private boolean mPaused = false;

    public PeriodicalRealTimeDataCommandController(ICommandPoolExecutor commandPoolExecutor){
        mCommandPoolExecutor = commandPoolExecutor;
    }

    public final void restartIfStarted(){
        configureRealTimeRequest(true, "realTimeDataRequestsRestartIfStarted");
    }

    public void start() {
        configureRealTimeRequest(true, "start");
    }

    public void stop() {
        configureRealTimeRequest(false, "stop");
    }

    public void pause() {
        mPaused = true;
        configureRealTimeRequest(false, "pause");
    }

    public void resume() {
        mPaused = false;
        configureRealTimeRequest(true, "resume");
    }

    private void configureRealTimeRequest(boolean forceStart, String info){
        // Example: a setting of 10 with no pause gives 10. A setting of 0 or below gives 0, and
        // after pause even forceStart gives 0.
        int hz = forceStart && !mPaused && MyApplication.Settings.RealTimeRequestHz.get() > 0
                ? MyApplication.Settings.RealTimeRequestHz.get() : 0;

        LogUtils.LOGD(TAG, "configure: hz:" + hz + " Hz - (" + info + ")");

        // Every path sends the interval, so stop and pause send 0.
        Command command = Command.Create(SProtocol.CMD_DATA_STREAM_INTERVAL, SProtocol.getDataStreamIntervalData(hz));
        // The boolean result of executeCommand is ignored here.
        mCommandPoolExecutor.executeCommand(command);
    }
}
