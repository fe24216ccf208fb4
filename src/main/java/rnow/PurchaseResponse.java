/*
 * Maps purchase results to the integer codes returned by getCode. Codes 0 through 12 run in order,
 * and the region restriction uses 515.
 */
package rnow;

public enum PurchaseResponse {
	Success(0),
	SkuInvalid(1),
	UserIdInvalid(2),
	UserAddressInvalid(3),
	CreditCardSecurityCodeIsInvalid(4),
	CreditCardNumberInvalid(5),
	CreditCardExpired(6),
	TransactionFailed(7),
	DailySpendingLimitReached(8),
	DailyTransactionLimitReached(9),
	AvsFail(10),
	UserCreditCardNotOnFile(11),
	UserInsufficientPrepaidFunds(12),
	MovieCannotPlayInThisRegion(515);

	private int code;

	private PurchaseResponse(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
