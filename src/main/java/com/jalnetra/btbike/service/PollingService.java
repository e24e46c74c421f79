/*
 * Binding schedules the first broadcast one period later, and each run reschedules itself.
 * Unbinding removes pending runs, so polling stops.
 */
package com.jalnetra.btbike.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * 轮询服务：绑定期间每 30 秒发一次广播 com.jalnetra.btbike.RECEIVER
 */
public class PollingService extends Service {
	private static final long PERIOD = 30 * 1000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			sendBroadcast(new Intent("com.jalnetra.btbike.RECEIVER"));
			// Rescheduling from inside run keeps exactly one pending post per cycle.
			handler.postDelayed(this, PERIOD);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		handler.postDelayed(poll, PERIOD);
		return new Binder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		handler.removeCallbacks(poll);
		return false;
	}
}
