/*
 * Connects a Unity game to native Android services through static entry points that work on the
 * shared static currentActivity: locale country lookup, notification scheduling and in-app
 * purchases handled by GoogleIAP. Purchase and restore jobs are posted to mJobHandler and use
 * mIAPHandler directly, so Static_InitWithProducts must be called first; the handler runs jobs in
 * the order they were posted. Purchase, restore and price results go back to the Unity object
 * "Utils" through UnitySendMessage.
 */
package com.ralsaro.spiral;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class SpiralActivity extends com.unity3d.player.UnityPlayerActivity
{
    /**
     * Created in onCreate, so it is bound to that thread's looper, and every posted job runs
     * there.
     */
    private Handler mJobHandler;
    public Handler getJobHandler() { return mJobHandler; }
    /**
     * Set in onCreate and read by every static entry point; it stays null until the activity has
     * been created.
     */
    public static SpiralActivity currentActivity;
    
	@Override protected void onCreate (Bundle savedInstanceState)
  	{
		// Both are assigned before super.onCreate, so they already exist while the base activity
		// sets itself up.
		mJobHandler = new Handler();
  		currentActivity = this;
    	super.onCreate(savedInstanceState);
		
        // Runs on every creation, but addShortcut acts only while its preference flag is unset.
        addShortcut();
	}
	@Override protected void onPause()
	{
  		Log.i("JAVA", "onPause");
		super.onPause();
		// mIAPHandler stays null until the job posted by Static_InitWithProducts has run, so
		// lifecycle events before that are skipped.
		if(mIAPHandler != null)
		{
	  		mIAPHandler.onPause();
		}
	}
	@Override protected void onResume()
	{
  		Log.i("JAVA", "onResume");
		super.onResume();
		if(mIAPHandler != null)
		{
	  		mIAPHandler.onResume();
		}
	}
    
    @Override public void onActivityResult(int i_requestCode, int i_resultCode, Intent i_data)
    {
        super.onActivityResult(i_requestCode, i_resultCode, i_data);

        // Once the IAP handler exists, every activity result is passed on to it after the base
        // class has handled it.
        if(mIAPHandler != null)
		{
	  		mIAPHandler.onActivityResult(i_requestCode, i_resultCode, i_data);
		}
    }
    
    private void addShortcut()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag defaults to false, so the shortcut is requested once and then never again
        // unless the app's preferences are cleared.
        boolean isAppInstalled = preferences.getBoolean("isAppInstalled", false);

        if (!isAppInstalled)
        {
            Intent shortcutIntent = new Intent(getApplicationContext(), SpiralActivity.class);
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            
            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Photo Duel");
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.app_icon));
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            // With "duplicate" set to false, the launcher is asked not to add a second copy of the
            // shortcut.
            addIntent.putExtra("duplicate", false);
            getApplicationContext().sendBroadcast(addIntent);
    
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isAppInstalled", true);
            // commit writes the flag synchronously before addShortcut returns.
            editor.commit();
        }
    }
    
    public static String Static_GetCountryCode()
    {
        String result = "";
        // Returns "" if there is no activity or configuration yet; otherwise it returns the
        // locale's region code, which can also be empty.
        if(SpiralActivity.currentActivity != null && SpiralActivity.currentActivity.getResources() != null && SpiralActivity.currentActivity.getResources().getConfiguration() != null)
        {
            result = SpiralActivity.currentActivity.getResources().getConfiguration().locale.getCountry();
        }
        
        return result;
    }
    
    public static String Static_GetCountry()
    {
        String countryName = SpiralActivity.currentActivity.getResources().getConfiguration().locale.getDisplayCountry(Locale.ENGLISH);
        // Builds a slug from the English name, for example "Bosnia & Herzegovina" becomes
        // "bosnia-and-herzegovina". The " & " step runs before spaces are replaced; otherwise the
        // result would contain "-&-".
        countryName = countryName.toLowerCase(Locale.ENGLISH).replaceAll(" & ", "-and-").replaceAll(" ", "-").replaceAll("å", "a").replaceAll("ç", "c");
        
        // Three names still contain brackets after slugging, so each is mapped to a fixed slug
        // instead.
        if(countryName.equals("cocos-(keeling)-islands"))
        {
            countryName = "cocos-island";
        }
        else if(countryName.equals("congo-(drc)"))
        {
            countryName = "democratic-republic-of-congo";
        }
        else if(countryName.equals("congo-(republic)"))
        {
            countryName = "republic-of-the-congo";
        }
        
        return countryName;
    }
    
    /* Notifications */
    public static void Static_ScheduleNotification(String i_time, String i_message) { NotificationReceiver.ScheduleNotification(SpiralActivity.currentActivity, i_time, i_message); }
    public static void Static_ClearAllNotifications() { NotificationReceiver.ClearAllNotifications(SpiralActivity.currentActivity); }
    
    /* IAP Handler */
	private GoogleIAP mIAPHandler;
	
	/**
	 * Products arrive pipe-separated, so "a|b" becomes ["a", "b"]; the handler is built inside a
	 * posted job on the activity's thread.
	 */
	public static void Static_InitWithProducts(String i_products)
	{
        SpiralActivity.currentActivity.getJobHandler().post(new Runnable()
        {
            public void run()
            {
                String[] products = i_products.split("\\|");
                SpiralActivity.currentActivity.mIAPHandler = new GoogleIAP(SpiralActivity.currentActivity, products, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        
                SpiralActivity.currentActivity.mIAPHandler.onCreate(SpiralActivity.currentActivity.getApplicationContext(), products);
            }
        });
	}

	public static String Static_GetPriceByString(String pcode)
	{
		// Returns "" until the IAP handler exists.
		return SpiralActivity.currentActivity.mIAPHandler != null ? SpiralActivity.currentActivity.mIAPHandler.getIAPPrice(pcode) : "";
	}
    
    public static float Static_GetPriceNumberByString(String i_pack)
    {
        // Returns 0 until the IAP handler exists.
        return SpiralActivity.currentActivity.mIAPHandler != null ? SpiralActivity.currentActivity.mIAPHandler.getIAPValue(i_pack) : 0;
    }
    
    public static void Static_InitiatePurchase(String i_pack)
	{
        // Jobs on this queue run in posting order, so a purchase posted after the init call runs
        // after the handler has been built.
        SpiralActivity.currentActivity.getJobHandler().post(new Runnable() {
            @Override
            public void run() {
                SpiralActivity.currentActivity.mIAPHandler.purchase(i_pack);
            }
        });
	}
    
	public static void Static_RestorePurchases()
	{
        SpiralActivity.currentActivity.getJobHandler().post(new Runnable() {
            @Override
            public void run() {
                SpiralActivity.currentActivity.mIAPHandler.restorePurchases();
            }
        });
	}
	
	/**
	 * Both restore callbacks send the same message; Unity tells the outcome apart only by
	 * restoreCode.
	 */
	public void RestoreFailed(int restoreCode)
	{
		UnityPlayer.UnitySendMessage("Utils", "OnStoreRestoreFinished", ""+restoreCode);
	}
	
	public void RestoreSucceeded(int restoreCode)
	{
		UnityPlayer.UnitySendMessage("Utils", "OnStoreRestoreFinished", ""+restoreCode);
	}
	
	public void PurchaseSucceeded(String pid)
	{
		// The error field is "" on success and "failed" in PurchaseFailed.
		UnityPlayer.UnitySendMessage("Utils", "OnStoreItemPurchased", "{\"pcode\": \"" + pid + "\", \"error\": \"\"}");
	}
	
	public void PurchaseFailed(String pid)
	{
		UnityPlayer.UnitySendMessage("Utils", "OnStoreItemPurchased", "{\"pcode\": \"" + pid + "\", \"error\": \"failed\"}");
	}
    
    /**
     * Posts the message to the job handler, for example pcode "gems", price 0.99 and priceText
     * "$0.99" give {"pcode": "gems", "price": 0.99, "priceText": "$0.99"}.
     */
    public static void OnStoreItemPriceReceived(final String pcode, final float price, final String priceText)
    {
        SpiralActivity.currentActivity.getJobHandler().post(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage("Utils", "OnStoreItemPriceReceived", "{\"pcode\": \"" + pcode + "\", \"price\": " + price + ", \"priceText\": \"" + priceText + "\"}");
            }
        });
    }
}
