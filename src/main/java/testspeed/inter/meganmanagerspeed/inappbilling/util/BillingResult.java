package testspeed.inter.meganmanagerspeed.inappbilling.util;

/**
 * The billing service's response code with a message for the user.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() { return response; }

    public String getMessage() { return message; }
}
