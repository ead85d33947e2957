/*
 * Checked exception that carries a BillingResult. Every constructor leads to the one taking a
 * result and an optional cause, which uses the result's message as the exception message.
 */
package testspeed.inter.meganmanagerspeed.inappbilling.util;

public class IabException extends Exception {
    BillingResult result;

    public IabException(BillingResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public IabException(BillingResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    /** Returns the BillingResult of the failure */
    public BillingResult getResult() { return result; }
}
