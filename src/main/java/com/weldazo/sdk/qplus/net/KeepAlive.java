/*
 * Keeps the connection alive with an alarm that broadcasts a private action every 90 seconds. The
 * one registered receiver answers each broadcast by writing a client-online packet straight to the
 * socket of the PacketQueue singleton. startKeepAlive and stopKeepAlive are synchronized on the
 * class and guarded by isStart, so repeating either call does nothing until the other one runs.
 */
package com.weldazo.sdk.qplus.net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.weldazo.sdk.qplus.packets.MessageID;
import com.weldazo.sdk.qplus.packets.out.C2U_NOTIFY_CLIENT_ONLINE;
import com.weldazo.sdk.qplus.utils.Log;

public class KeepAlive extends BroadcastReceiver
{
	// 保活闹钟
	private static KeepAlive keep;
	public static boolean isStart = false;
	public static String ACTION_KEEP_ALIVE = "com.weldazo.api.action_keep_alive";

	public synchronized static void startKeepAlive(Context ctx)
	{
		if (!isStart)
		{
			if (keep == null)
				keep = new KeepAlive();
			isStart = true;
			AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			// Appends the package name so the action belongs to this app. stopKeepAlive builds its
			// intent from this same string so that it matches the alarm.
			ACTION_KEEP_ALIVE += "." + ctx.getPackageName();
			IntentFilter filter = new IntentFilter(ACTION_KEEP_ALIVE);
			ctx.registerReceiver(keep, filter);
			Intent intent = new Intent();
			intent.setAction(ACTION_KEEP_ALIVE);
			PendingIntent p = PendingIntent.getBroadcast(ctx, 0, intent, 0);
			// RTC_WAKEUP with the current time fires at once, then every 90 000 ms, waking the
			// device if it sleeps.
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 90 * 1000, p);
		}
	}

	public synchronized static void stopKeepAlive(Context ctx)
	{
		if (isStart)
		{
			isStart = false;
			if (keep != null)
			{
				ctx.unregisterReceiver(keep);
				keep = null;
			}
			AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent();
			intent.setAction(ACTION_KEEP_ALIVE);
			// Uses the same action and request code 0 as startKeepAlive, so this PendingIntent
			// matches the repeating alarm that am.cancel removes.
			PendingIntent p = PendingIntent.getBroadcast(ctx, 0, intent, 0);
			am.cancel(p);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		onHandleIntent(intent);
	}

	protected void onHandleIntent(Intent intent)
	{
		String action = intent.getAction();
		if (ACTION_KEEP_ALIVE.equals(action))
		{
			try
			{
				C2U_NOTIFY_CLIENT_ONLINE keep = (C2U_NOTIFY_CLIENT_ONLINE) MessageID.C2U_NOTIFY_CLIENT_ONLINE.getBody();
				keep.sendKeepAlive();
				byte[] data = keep.getData(PacketQueue.getKey());
				// Goes out through sendDirct rather than the send queue. It therefore neither
				// waits behind a request that awaits its reply nor starts a reply timeout. Any
				// failure is only printed.
				PacketQueue.getInstance().sendDirct(data, 0, data.length);
				Log.d("keepalive", "keepalive");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
