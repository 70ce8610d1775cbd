// Stand-in for the Play Store's billing service (not rebuilt): lists its catalogue, sells and owns nothing.
package com.android.vending.billing;

import static com.anjlab.android.iab.v3.Constants.*;

import android.os.*;

import org.json.JSONObject;

import java.lang.reflect.*;
import java.util.*;

public class PlayStoreBillingService extends Binder implements InvocationHandler
{
	// Product id to price in micros.
	public static final HashMap<String, Long> sCatalogue = new HashMap<>();

	public PlayStoreBillingService()
	{
		attachInterface((IInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IInAppBillingService.class }, this), "com.android.vending.billing.IInAppBillingService");
	}

	@Override public Object invoke(Object i_service, Method i_method, Object[] i_args)
	{
		Bundle answer = new Bundle();
		answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		switch (i_method.getName())
		{
			case "isBillingSupported": return BILLING_RESPONSE_RESULT_OK;
			// This always returns no owned purchases, unlike the Play Store, which lists what the
			// user owns.
			case "getPurchases": return answer;
			case "getSkuDetails":
				ArrayList<String> details = new ArrayList<>();
				for (String id : ((Bundle) i_args[3]).getStringArrayList(PRODUCTS_LIST))
				{
					if (sCatalogue.containsKey(id))
					{
						long micros = sCatalogue.get(id);
						details.add(String.format(Locale.US, "{\"productId\":%s,\"type\":\"%s\",\"title\":%1$s,\"description\":%1$s,\"price\":\"$%.2f\",\"price_amount_micros\":%d,\"price_currency_code\":\"USD\"}", JSONObject.quote(id), i_args[2], micros / 1e6, micros));
					}
				}
				answer.putStringArrayList(DETAILS_LIST, details);
				return answer;
		}
		// Buying and every other call answer billing unavailable here.
		answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
		return i_method.getReturnType() == int.class ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE : answer;
	}
}
