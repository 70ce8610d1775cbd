/*
 * Robolectric harness that starts SpiralActivity against a fake Play billing service and drives it
 * by static method names. launch binds the billing intent to PlayStoreBillingService, runs async
 * tasks inline and lets alarms fire as the clock advances. call invokes a method and then runs the
 * main looper, while game and notifications read what reached the Unity log and the notification
 * manager. start takes a catalogue and a list of calls from system properties and prints each
 * result.
 */
package com.ralsaro.spiral;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class Launch
{
	static ActivityController<SpiralActivity> launch()
	{
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), new PlayStoreBillingService());
		// Billing setup work then finishes on the calling thread, inside the test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Alarms fire once the looper clock passes their trigger time.
		ShadowAlarmManager.setAutoSchedule(true);
		return Robolectric.buildActivity(SpiralActivity.class).setup();
	}

	static Object call(String i_call) throws Exception
	{
		String[] parts = i_call.split(" ", 2);
		Object result = null;
		for (Method method : SpiralActivity.class.getDeclaredMethods())
		{
			if (method.getName().equals(parts[0]))
			{
				// Each declared method with that name is invoked on no instance with the
				// comma-separated strings as arguments, so it must be static and take only
				// Strings. The last result is kept.
				result = method.invoke(null, (Object[]) (parts.length > 1 ? parts[1].split(",") : new String[0]));
			}
		}
		// "wait N" advances the clock N seconds; any other call only runs tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(parts[0].equals("wait") ? Long.parseLong(parts[1]) : 0));
		return result;
	}

	static List<String> game() { return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList()); }

	static List<String> notifications()
	{
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications().stream().map(shown -> shadowOf(shown).getContentTitle() + ": " + shadowOf(shown).getContentText()).collect(Collectors.toList());
	}

	@Test public void start() throws Exception
	{
		// "coins:990000,noads:0" splits into alternating ids and micros. A trailing id without a
		// price is skipped.
		String[] catalogue = System.getProperty("catalogue", "").split("[:,]");
		for (int i = 1; i < catalogue.length; i += 2)
		{
			PlayStoreBillingService.sCatalogue.put(catalogue[i - 1], Long.valueOf(catalogue[i]));
		}
		launch();
		for (String call : System.getProperty("calls", "").split(";"))
		{
			System.out.println(call + " -> " + call(call));
		}
		System.out.println("game: " + game() + "\nnotifications: " + notifications());
	}
}
