/*
 * Receives bind callbacks for BillingClient. On connect it stores the service stub and checks
 * in-app billing support for API version 3. On success it marks the client supported, clears
 * connecting and starts the owned-purchase query; otherwise, and on disconnect, it resets the
 * client.
 */
package play_billing3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

class BillingServiceConnection implements ServiceConnection {
    final BillingClient client;

    BillingServiceConnection(BillingClient billingClient) {
        client = billingClient;
    }

    @Override
    public void onServiceConnected(ComponentName name,
                                   IBinder binder) {

        // Set before the support check; if the check fails or throws, reset sets it back to null.
        client.service = IInAppBillingService.Stub.asInterface(binder);
        try {
            int result = client.service.isBillingSupported(3,
                    client.packageName, "inapp");
            if (result != 0) {
                Log.v("billing", "PlayBilling3 非対応");
                client.reset();
            } else {
                Log.v("billing", "PlayBilling3 対応");
                client.supported = true;
                client.connecting = false;
                client.queryOwnedPurchases();
            }
        } catch (RemoteException e) {
            Log.v("billing", "PlayBilling3 失敗Exception");
            client.reset();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

        Log.v("billing", "PlayBilling3 失敗Disconnected");
        client.reset();
    }
}
