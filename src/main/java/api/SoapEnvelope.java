package api;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class use to write SOAP Envelope data and send data to output stream as string
 *
 */
class SoapEnvelope  {
	/**
	 * These are HashMaps, so namespace declarations and headers are written in no fixed order.
	 * Setting the same key again replaces the earlier value.
	 */
	private HashMap<String, String> mPrefixes = null;
	private HashMap<String, Object> mHeaders = null;
	private SoapElement mBody;

	/**
	 * An element that writes itself to an output stream
	 */
	public interface SoapElement {
		void write(OutputStream os) throws IOException;
	}

	/**
	 * This method set an object to mBody
	 * @param body
	 */
	public void setBody(SoapElement body) {
		mBody = body;
	}

	/**
	 * This method sets data to mHeaders
	 * @param tag :name of header
	 * @param header: object can be translated into string 
	 */
	public void setHeader(String tag, Object header) {
		// Created lazily; while null, writeHeader writes no Header element at all.
		if (mHeaders == null) {
			mHeaders = new HashMap<String, Object>();
		}
		
		mHeaders.put(tag, header);
	}

	/**
	 * This method sets data to mPrefixes
	 * @param prefix: short name
	 * @param namespace : mapping name
	 */
	public void setPrefix(String prefix, String namespace) {
		if (mPrefixes == null) {
			mPrefixes = new HashMap<String, String>();
		}
		
		mPrefixes.put(prefix, namespace);
	}

	/**
	 * setBody must have been called first; write calls the body unconditionally.
	 */
	public void write(OutputStream os) throws IOException {
		os.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>".getBytes());
		os.write("<soap:Envelope".getBytes());
		os.write(" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"".getBytes()); // SOAP v1.1
		os.write(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"".getBytes());
		os.write(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"".getBytes());
		
		if (mPrefixes != null) {
			Iterator<Map.Entry<String, String>> iter = mPrefixes.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> prefix = iter.next();
				// Every prefix given to setPrefix is declared on the Envelope element, next to the
				// fixed soap, xsi and xsd prefixes.
				os.write(String.format(" xmlns:%s=\"%s\"", prefix.getKey(), prefix.getValue()).getBytes());
			}
		}
		
		os.write(">".getBytes());
		
		writeHeader(os);
		
		os.write("<soap:Body>".getBytes());
		mBody.write(os);
		os.write("</soap:Body>".getBytes());
		
		os.write("</soap:Envelope>".getBytes());
	}

	/**
	 * 
	 * This method writes mHeaders to ouput
	 * @param os output
	 * @throws IOException
	 */
	public void writeHeader(OutputStream os) throws IOException {
		if (mHeaders != null) {
			os.write("<soap:Header>".getBytes());
			for (Iterator<Map.Entry<String, Object>> iter = mHeaders.entrySet().iterator(); iter.hasNext(); ) {
				Map.Entry<String, Object> header = iter.next();
				if (header.getValue() instanceof SoapElement) {
					((SoapElement)header.getValue()).write(os);
				} else {
					// Non-element headers are written as their string form inside a tag named by
					// the key, with no escaping.
					os.write(String.format("<%1$s>%2$s</%1$s>", header.getKey(), header.getValue()).getBytes());
				}
			}
			os.write("</soap:Header>".getBytes());
		}
	}
}
