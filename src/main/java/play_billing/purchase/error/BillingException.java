/*
 * Checked exception for billing failures, optionally carrying a message.
 */
package play_billing.purchase.error;

public class BillingException extends Exception {
    public BillingException() {
    }

    public BillingException(String message) {
        super(message);
    }

}
