/*
 * Stand-in for the store's in-app billing service (billing is not rebuilt here). It always answers
 * unpaid: no item is owned and every purchase request fails. Only a test's own call to
 * setOwnedForTest marks an item owned.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public final class InAppBillingService {
    /** The store's broadcast after the user's purchases change. */
    public static final String ACTION_PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final Set<String> owned = new HashSet<String>();

    private InAppBillingService() {
    }

    public static synchronized boolean isOwned(String sku) {
        return owned.contains(sku);
    }

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String DEBUG_MESSAGE = "DEBUG_MESSAGE";

    /** Answers a purchase request: billing is unavailable here, so it always fails. */
    public static Bundle purchase(String sku) {
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        answer.putString(DEBUG_MESSAGE, "Billing is unavailable: " + sku + " was not bought.");
        return answer;
    }

    public static synchronized void setOwnedForTest(String sku, boolean isOwned) {
        if (isOwned) {
            owned.add(sku);
        } else {
            owned.remove(sku);
        }
    }
}
