/*
 * Billing outcomes paired with the numeric codes that BillingInfoResponseHandler compares against
 * ResponseCode.
 */
package rnow;

public enum BillingResponse {

    RESTRICTED_ACCESS(-2), SUCCESS(0), EXCEPTION(1),NO_CREDIT_CARD(2), INVALID_CREDIT_CARD(3), EXPIRED_CREDIT_CARD(4);
    private int code;

    BillingResponse(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
