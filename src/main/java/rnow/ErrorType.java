/*
 * Error categories that ErrorTypeHandler.createNew maps to handler subclasses.
 */
package rnow;

public enum ErrorType {
    TitleHasPurchased, PurchaseResponse, BillingInfoResponse, QueueDownload, General, Cancelled;
}
