package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Stand-in for the Play Store's old in-app billing service, which is not here to bind: whatever
 * binder it is given, the service answers that nothing is owned.
 */
public interface IInAppBillingService {

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    final class Stub {
        private Stub() {}

        public static IInAppBillingService asInterface(IBinder service) {
            return (apiVersion, packageName, type, continuationToken) -> {
                Bundle ownedItems = new Bundle();
                ownedItems.putInt("RESPONSE_CODE", 0);
                ownedItems.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
                ownedItems.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
                return ownedItems;
            };
        }
    }
}
