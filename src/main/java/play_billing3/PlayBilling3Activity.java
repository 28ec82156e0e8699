/*
 * Hosts the purchase flow in a blank black activity with no title. On creation it takes the
 * GameManager from the static pendingApp and launches the client's buyIntent for a result. When
 * the result arrives it finishes and passes the result to BillingClient.
 */
package play_billing3;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import jp.obdeTia.GameManager;

public class PlayBilling3Activity extends Activity {

    /**
     * Set by BillingClient.startPurchase just before this activity starts; onCreate copies it and
     * clears it.
     */
    public static GameManager pendingApp;
    private GameManager app;

    void launchPurchaseIntent() {
        try {
            if (app.billingManager.billingClient != null && app.billingManager.billingClient.buyIntent != null) {
                startIntentSenderForResult(app.billingManager.billingClient.buyIntent.getIntentSender(), app.billingManager.billingClient.requestCode, new Intent(), 0, 0, 0);
            }
        } catch (IntentSender.SendIntentException e) {
            finish();
            app.billingManager.billingClient.showPurchaseError();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with a different request code relaunches the buy intent. The matching code, or
        // a missing client, finishes the activity and passes the result on when a client exists.
        if (app.billingManager.billingClient != null && requestCode != app.billingManager.billingClient.requestCode) {
            launchPurchaseIntent();
        } else {
            finish();
            if (app.billingManager.billingClient != null) {
                app.billingManager.billingClient.handlePurchaseResult(requestCode, resultCode, data);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout base = new LinearLayout(this);
        base.setBackgroundColor(Color.rgb(0, 0, 0));
        base.setOrientation(LinearLayout.VERTICAL);
        setContentView(base);

        // Clearing after the copy means the static field no longer holds the GameManager.
        app = pendingApp;
        pendingApp = null;

        launchPurchaseIntent();

    }
}
