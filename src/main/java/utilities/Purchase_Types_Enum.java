/*
 * Declares two purchase kinds as enum constants.
 */
package utilities;

public enum Purchase_Types_Enum {
	Tender_Purchase, Common_Purchase
}
