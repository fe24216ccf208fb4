package api;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * This class use to write data to output stream
 *
 */
class SoapRequest implements SoapEnvelope.SoapElement {
	private String mNamespace = null;
	private String mMethod = null;
	/**
	 * Stays null until the first put, which decides whether write emits an open and close pair or
	 * a self-closing element.
	 */
	private Vector<Parameter> mParameters = null;

	/**
	 * This class use to write parameters to output stream
	 *
	 */
	private class Parameter {
		public String mName = null;
		public Object mValue = null;

		public Parameter(String name, Object value) {
			mName = name;
			mValue = value;
		}

		public void write(OutputStream os) throws IOException {
			// Only the value is escaped; the name is written as given. A null value is written as
			// the text "null".
			os.write(String.format("<%1$s>%2$s</%1$s>", mName, escapeXml(String.valueOf(mValue))).getBytes());
		}
	}

	/**
	 * Escapes the five XML special characters, e.g. a<b&c becomes a&lt;b&amp;c.
	 */
	private static String escapeXml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public SoapRequest(String namespace, String method) {
		mNamespace = namespace;	
		mMethod = method;
	}
	
	/**
	 * This method adds a new Parameter to the request
	 * @param key	Parameter name
	 * @param value Parameter value
	 */
	public void put(String key, Object value) {
		// Parameters keep insertion order, and duplicate names are all written.
		parameters().add(new Parameter(key, value));
	}

	@Override
	public void write(OutputStream os) throws IOException {
		if (mParameters != null) {
			// An empty namespace counts as none, so no xmlns attribute is written.
			if (mNamespace != null && mNamespace.length() > 0) {
				os.write(String.format("<%s xmlns=\"%s\">", mMethod, mNamespace).getBytes());
			} else {
				os.write(String.format("<%s>", mMethod).getBytes());
			}
			
			for (Parameter param : mParameters) {
				param.write(os);
			}
			
			os.write(String.format("</%s>", mMethod).getBytes());
		} else {
			if (mNamespace != null && mNamespace.length() > 0) {
				os.write(String.format("<%s xmlns=\"%s\"/>", mMethod, mNamespace).getBytes());
			}
			else {
				os.write(String.format("<%s/>", mMethod).getBytes());
			}
		}
	}

	private Vector<Parameter> parameters() {
		if (mParameters == null) {
			mParameters = new Vector<Parameter>();
		}
		return mParameters;
	}
}
