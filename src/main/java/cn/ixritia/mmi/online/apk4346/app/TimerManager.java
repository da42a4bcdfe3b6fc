/*
 * Keeps one AlarmManager and one PendingIntent that broadcasts MSG_ACTION, so getMsgTask starts
 * message polling and cancelTimer stops it.
 */
package cn.ixritia.mmi.online.apk4346.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 主要功能:定时器
 * 
 */

public class TimerManager {

	private static TimerManager timer;
	private Context             c;
	final AlarmManager          am         ;
	final int                   MINUTE     = 1;
	private PendingIntent pi;

	private TimerManager(Context c) {
		this.c = c;
		this.am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
	}

	public static TimerManager getInstance() {
		return timer;
	}

	public static TimerManager getInstance(Context c) {
		if (timer == null) {
			timer = new TimerManager(c);

		}
		return timer;
	}

	public void cancelTimer(){
		am.cancel(pi);
	}
	public void getMsgTask() {
		/** 每隔30s获取一次消息 */
			Intent intent = new Intent();
			intent.setAction(AppContext.MSG_ACTION);
			pi = PendingIntent.getBroadcast(c, 0, intent,0);
			// A trigger time of 0 in RTC_WAKEUP is already past, so the first broadcast fires at
			// once, then repeats every 30000 ms, waking the device.
			am.setRepeating(AlarmManager.RTC_WAKEUP, 0, 30 * 1000, pi);
	}

}
