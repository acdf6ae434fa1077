/*
 * Ticks a listener once a second for as long as the service lives. onCreate starts a daemon timer.
 * A bound client hands in its TickListener through the binder returned by onBind. onDestroy
 * cancels the timer, and ticks that arrive before a listener is set are dropped.
 */
package com.teltator.alarmclock.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownService extends Service {


    private CountDownBinder binder = new CountDownBinder();

    /**
     * This is the only way a client sets the listener; a null listener silences ticks without
     * stopping the timer.
     */
    public class CountDownBinder extends Binder {
        public void setListener(TickListener tickListener) {
            listener = tickListener;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private TickListener listener;
    private TimerTask task;
    private Timer timer;

    public interface TickListener {
        void onTick();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        startTimer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    public void startTimer() {
        task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the main thread, so onTick must move any UI
                // work itself.
                if (listener != null) {
                    listener.onTick();
                }
            }
        };
        timer = new Timer(true);
        timer.schedule(task, 1000, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null) {
            task.cancel();
            timer.cancel();
        }

    }
}
