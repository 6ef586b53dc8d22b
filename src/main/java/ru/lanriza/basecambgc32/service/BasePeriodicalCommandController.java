/*
 * Sends a command supplied by a subclass over and over on a shared scheduled executor, while
 * started and not paused. start() schedules one repeating task and stop() cancels it. pause() and
 * resume() only flip a flag that the task checks on every tick, so the schedule keeps running
 * while paused.
 */
package ru.lanriza.basecambgc32.service;

import android.util.Log;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BasePeriodicalCommandController implements IPeriodicalCommandController {

    private final ICommandPoolExecutor mCommandPoolExecutor;
    private ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor;
    private Future<?> mFuture;
    private boolean mPaused;

    public BasePeriodicalCommandController(ICommandPoolExecutor executor,
                                           ScheduledThreadPoolExecutor scheduledThreadPoolExecutor) {
        mCommandPoolExecutor = executor;
        mScheduledThreadPoolExecutor = scheduledThreadPoolExecutor;
    }

    @Override
    public synchronized void start() {
        if (mFuture == null) {
            // The first run comes after 100 ms and each later one 100 ms after the previous run
            // ends. getCommand() is called on every tick, so a subclass can change what is sent.
            mFuture = mScheduledThreadPoolExecutor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    if (!mPaused) {
                        mCommandPoolExecutor.sendCommand(getCommand(), "Start control commands");
                    }
                }
            }, 100, 100, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public synchronized void stop() {
        if (mFuture != null) {
            // Passing false lets a send already under way finish, and clearing the future lets a
            // later start() schedule again.
            mFuture.cancel(false);
            mFuture = null;
        }
    }

    @Override
    public void pause() {
        Log.e("TEST", "Paused");
        mPaused = true;
    }

    @Override
    public void resume() {
        Log.e("TEST", "Resumed");
        mPaused = false;
    }

    public abstract Command getCommand();
}
