/*
 * Runs SpiralActivity scenarios through the Launch helpers: shortcut and country on launch,
 * notifications being shown and cleared, and store replies across pause and resume. Each test
 * compares one joined string, so a failure shows every observed value.
 */
package com.ralsaro.spiral;

import static com.ralsaro.spiral.Launch.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpiralActivityTest
{
	@Test public void launchAsksForTheShortcutOnceAndTellsTheCountry() throws Exception
	{
		// Bosnian in Bosnia, so the country code is BA.
		RuntimeEnvironment.setQualifiers("bs-rBA");
		launch();
		// The single broadcast expected after two launches shows that the shortcut is requested
		// only once.
		launch();
		List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("BA bosnia-and-herzegovina [Intent { act=com.android.launcher.action.INSTALL_SHORTCUT (has extras) }] Bundle[{android.intent.extra.shortcut.INTENT=Intent { act=android.intent.action.MAIN cmp=com.ralsaro.spiral/.SpiralActivity }, duplicate=false, android.intent.extra.shortcut.NAME=Photo Duel, android.intent.extra.shortcut.ICON_RESOURCE=com.ralsaro.spiral:drawable/app_icon}]", call("Static_GetCountryCode") + " " + call("Static_GetCountry") + " " + sent + " " + sent.get(0).getExtras());
	}

	@Test public void notificationsShowWhenDueUntilCleared() throws Exception
	{
		launch();
		call("Static_ScheduleNotification 60,Come back");
		call("Static_ScheduleNotification 120,Daily duel");
		// At 61 s only the 60 s alarm is due; the other is due at 120 s.
		call("wait 61");
		String shown = notifications().toString();
		call("Static_ClearAllNotifications");
		// The clock passes 120 s, and the empty list shows that clearing also cancelled the
		// pending alarm.
		call("wait 100");
		assertEquals("[Photo Duel: Come back] []", shown + " " + notifications());
	}

	@Test public void storeAnswersTheGameWhileConnected() throws Exception
	{
		// 990000 micros formats as $0.99; noads is not in the catalogue, so its value stays 0.0.
		com.android.vending.billing.PlayStoreBillingService.sCatalogue.put("coins", 990000L);
		ActivityController<SpiralActivity> activity = launch();
		call("Static_InitWithProducts coins|noads");
		// While paused the processor is released, so this restore ends with a non-zero code.
		activity.pause();
		call("Static_RestorePurchases");
		activity.resume();
		// The fake service cannot sell, so the game gets a failed purchase for coins.
		call("Static_InitiatePurchase coins");
		call("Static_RestorePurchases");
		// The price is expected twice because resume initializes billing again and reports prices
		// again.
		String price = "Utils.OnStoreItemPriceReceived {\"pcode\": \"coins\", \"price\": 0.99, \"priceText\": \"$0.99\"}";
		assertEquals("$0.99 0.0 [" + price + ", Utils.OnStoreRestoreFinished 100, Utils.OnStoreItemPurchased {\"pcode\": \"coins\", \"error\": \"failed\"}, " + price + ", Utils.OnStoreRestoreFinished 0]", call("Static_GetPriceByString coins") + " " + call("Static_GetPriceNumberByString noads") + " " + game());
	}
}
