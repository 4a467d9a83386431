// Stand-in for Google Play's billing service (what bindService with action
// "com.android.vending.billing.InAppBillingService.BIND" reaches). Nothing can be paid here, so nothing is ever
// bought: getBuyIntent answers RESPONSE_CODE 0 with a BUY_INTENT for Play's purchase screen (action
// PURCHASE_SCREEN_ACTION), and that screen's answer is always "user cancelled" (purchaseScreenResult()).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BillingStandIn extends IInAppBillingService.Stub {

    public static final String PURCHASE_SCREEN_ACTION = "com.android.vending.billing.PURCHASE";
    /** Play billing's BILLING_RESPONSE_RESULT_USER_CANCELED. */
    public static final int USER_CANCELED = 1;

    private final Context context;

    public BillingStandIn(Context context) {
        this.context = context;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent screen = new Intent(PURCHASE_SCREEN_ACTION).setPackage("com.android.vending")
                .putExtra("sku", sku).putExtra("type", type);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /** The data the purchase screen finishes with (result code RESULT_CANCELED): RESPONSE_CODE 1, no purchase. */
    public static Intent purchaseScreenResult() {
        return new Intent().putExtra("RESPONSE_CODE", USER_CANCELED);
    }
}
