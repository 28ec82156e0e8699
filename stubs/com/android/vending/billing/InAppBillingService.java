package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play's billing service, which can't be had here. It answers unpaid: billing is
 * supported, nothing is owned, every product asked for has details, and the buy screen (PurchaseScreen)
 * comes back canceled. The start registers it for the Intent the billing client binds.
 */
public class InAppBillingService extends IInAppBillingService.Stub {
    final Context context;

    public InAppBillingService(Context context) {
        this.context = context;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        try {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                details.add(new JSONObject().put("productId", sku).put("type", type).put("price", "¥100")
                        .put("title", sku).put("description", sku).toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle ret = new Bundle();
        ret.putInt("RESPONSE_CODE", 0);
        ret.putStringArrayList("DETAILS_LIST", details);
        return ret;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle ret = new Bundle();
        ret.putInt("RESPONSE_CODE", 0);
        ret.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
                new Intent(context, PurchaseScreen.class), PendingIntent.FLAG_IMMUTABLE));
        return ret;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle ret = new Bundle();
        ret.putInt("RESPONSE_CODE", 0);
        ret.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        ret.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        ret.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return ret;
    }
}
