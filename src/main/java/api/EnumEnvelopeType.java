/*
 * Lists the two service kinds a client's envelope type can take; ClientProtocol starts with ASMX.
 */
package api;

/**
 * The kind of service a client talks to: an .asmx web service or an .svc service.
 */
public enum EnumEnvelopeType {
	ASMX,
	SVC
}
