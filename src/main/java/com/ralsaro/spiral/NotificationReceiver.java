/*
 * Schedules local notifications as alarms and shows them when an alarm's broadcast arrives. Each
 * scheduled alarm takes the next id from a counter in the default shared preferences. That id is
 * both the PendingIntent request code and the notification id. This lets ClearAllNotifications
 * rebuild and cancel every alarm from 0 up to the counter, reset the counter and remove the
 * notifications already shown.
 */
package com.ralsaro.spiral;

import android.app.*;
import android.content.*;
import android.os.*;
import android.preference.PreferenceManager;

public class NotificationReceiver extends BroadcastReceiver
{
	public static void ScheduleNotification(Context i_context, String i_time, String i_message)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(i_context);
		int id = preferences.getInt("notificationCount", 0);
		// commit stores the counter synchronously, so a call right after this one gets the next
		// id.
		preferences.edit().putInt("notificationCount", id + 1).commit();
		Intent intent = new Intent(i_context, NotificationReceiver.class).putExtra("message", i_message).putExtra("id", id);
		// A separate request code per id keeps one alarm from replacing another.
		PendingIntent alarm = PendingIntent.getBroadcast(i_context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// i_time is whole seconds as text, and parseLong throws on anything else. For example,
		// "60" fires 60000 ms later on the elapsed clock, which keeps running in sleep and wakes
		// the device.
		i_context.getSystemService(AlarmManager.class).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + Long.parseLong(i_time) * 1000, alarm);
	}

	public static void ClearAllNotifications(Context i_context)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(i_context);
		for (int id = 0; id < preferences.getInt("notificationCount", 0); id++)
		{
			// This intent has no extras, but PendingIntent matching ignores extras, so it matches
			// the alarm scheduled with the same request code.
			i_context.getSystemService(AlarmManager.class).cancel(PendingIntent.getBroadcast(i_context, id, new Intent(i_context, NotificationReceiver.class), PendingIntent.FLAG_IMMUTABLE));
		}
		preferences.edit().putInt("notificationCount", 0).commit();
		i_context.getSystemService(NotificationManager.class).cancelAll();
	}

	@Override public void onReceive(Context i_context, Intent i_intent)
	{
		NotificationManager notificationManager = i_context.getSystemService(NotificationManager.class);
		CharSequence title = i_context.getApplicationInfo().loadLabel(i_context.getPackageManager());
		Notification.Builder builder = new Notification.Builder(i_context);
		// Android 8 and later need a channel; creating one that already exists again is allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			notificationManager.createNotificationChannel(new NotificationChannel("spiral", title, NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("spiral");
		}
		PendingIntent open = PendingIntent.getActivity(i_context, 0, new Intent(i_context, SpiralActivity.class), PendingIntent.FLAG_IMMUTABLE);
		builder.setContentTitle(title).setContentText(i_intent.getStringExtra("message")).setSmallIcon(R.drawable.app_icon).setContentIntent(open).setAutoCancel(true);
		// Separate alarms show as separate notifications because each uses its own id; a missing
		// id gives 0.
		notificationManager.notify(i_intent.getIntExtra("id", 0), builder.build());
	}
}
