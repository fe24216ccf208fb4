package api;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.EmptyStackException;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.NamespaceSupport;

/**
 * This class use to parse the received data
 *
 */
class SoapResponse extends DefaultHandler {
	/**
	 * Shared by all parsers; createParser overwrites its mType for every primitive element, so
	 * parse locks on it.
	 */
	public static SoapElementParser PRIMITIVE = new SoapPrimitiveParser();
	private SoapElementParser mParser = null;
	private Object mValue = null;
	private String mText = "";
	private NamespaceSupport mNamespaceSupport = new NamespaceSupport();
	private Class<?> mType = null;
	private String mTag = null;

	/**
	 * Base class for the parser of a single element
	 *
	 */
	private static abstract class SoapElementParser {
		/**
		 * Links to the enclosing parser; endElement returns to it, and a null mPrev makes the
		 * finished value the parse result.
		 */
		public SoapElementParser mPrev = null;
		private static SoapUnknownParser UNKNOWN = new SoapUnknownParser();
		protected Class<?> mType = null;

		protected SoapElementParser() {
			super();
		}

		protected SoapElementParser(Class<?> type) {
			mType = type;
		}

		public abstract SoapElementParser beginParse(String tag);

		public abstract Object endParse(String text);

		public abstract void setValue(String tag, Object value, NamespaceSupport namespaceSupport);

		/**
		 * This method creates a suitable parser
		 *
		 * @param type
		 * @return
		 */
		public SoapElementParser createParser(Class<?> type) {
			// A null type means there is no matching field. The shared skipping parser takes over
			// and later hands control back to this parser.
			SoapElementParser parser = null;
			if (type == null) {
				UNKNOWN.mSavedParser = this;
				UNKNOWN.mLevel = 0;
				parser = UNKNOWN;
			}
			else {
				parser = SoapResponse.createParser(type);
			}
			
			parser.mPrev = this;
			
			return parser;
		}
	}

	/**
	 * This class extends from SoapElement Parser use to parse a primitive type
	 *
	 */
	private static class SoapPrimitiveParser extends SoapElementParser {
		@Override
		public SoapElementParser beginParse(String tag) {
			return null;
		}

		@Override
		public Object endParse(String text) {
			Object value = null;
			try {
				// Unconvertible text gives null, e.g. "abc" for an int or empty text for a char.
				// Booleans are true only for "true" in any case.
				if (mType == int.class) value = Integer.parseInt(text);
				else if (mType == short.class) value = Short.parseShort(text);
				else if (mType == boolean.class) value = new Boolean(text.compareToIgnoreCase("true") == 0);
				else if (mType == long.class) value = Long.parseLong(text);
				else if (mType == double.class) value = Double.parseDouble(text);
				else if (mType == float.class) value = Float.parseFloat(text);
				else if (mType == char.class) value = text.charAt(0);
				else if (mType == String.class) value = text;
				else if (mType.isEnum()) value = Enum.valueOf((Class<Enum>)mType, text);
				else assert(false);
			}
			catch (Exception e) {
			}
			
			return value;
		}

		@Override
		public void setValue(String tag, Object value, NamespaceSupport namespaceSupport) {
		}
	}

	/**
	 * This class holds the fields of a SOAP Fault
	 *
	 */
	public static class Fault {
		public String faultcode;
		public String faultstring;
		public String detail;
		public String faultactor;
		public String namespace;
	}

	/**
	 * This class extends SoapObjectParser to parse a Fault object
	 *
	 */
	public static class SoapFaultParser extends SoapObjectParser {
		public SoapFaultParser() throws InstantiationException,	IllegalAccessException {
			super(Fault.class);
		}

		@Override
		public void setValue(String tag, Object value, NamespaceSupport namespaceSupport) {
			if ("faultcode".equals(tag)) {
				String[] parts = new String[3];
				// For soap:Client, the prefix's namespace URI goes to namespace and only Client is
				// stored. An unresolved prefix leaves the value as is.
				namespaceSupport.processName((String)value, parts, false);
				if (parts[0] != null) {
					((Fault)mValue).namespace = parts[0];
					value = parts[1];
				}
			}
			
			super.setValue(tag, value, namespaceSupport);
		}
	}

	/**
	 * This class extends SoapElementParser 
	 *
	 */
	private static class SoapResponseParser extends SoapElementParser {
		private Object mValue = null;

		public SoapResponseParser(Class<?> type) {
			super(type);
		}

		@Override
		public SoapElementParser beginParse(String tag) {
			return createParser(mType);
		}

		@Override
		public Object endParse(String text) {
			return mValue;
		}

		@Override
		public void setValue(String tag, Object value, NamespaceSupport namespaceSupport) {
			mValue = value;
		}
	}

	/**
	 * This class extends SoapResponseParser
	 *
	 */
	public static class SoapBodyParser extends SoapResponseParser {
		public SoapBodyParser(Class<?> type) {
			super(type);
		}

		public SoapElementParser beginParse(String tag) {
			SoapElementParser parser = null;
			
			try {
				// A Fault child makes the parse result a Fault instead of the expected type.
				if (tag.equals("Fault")) {
					parser = new SoapFaultParser();
				}
				else {
					parser = new SoapResponseParser(mType);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			return parser;
		}
	}

	/**
	 * This class extends SoapElementParser
	 *
	 */
	private static class SoapObjectParser extends SoapElementParser {
		private static final String TAG = "SoapObjectParser";
		protected Object mValue = null;

		/**
		 * Needs a public no-argument constructor; otherwise createParser returns null.
		 */
		public SoapObjectParser(Class<?> type) throws InstantiationException, IllegalAccessException {
			super(type);
			// create a new object 
			mValue = type.newInstance();
		}

		@Override
		public SoapElementParser beginParse(String tag) {
			SoapElementParser parser = null;
			
			try {
				// Children fill public fields of the same name; a tag with no such field is
				// skipped.
				Field field = mValue.getClass().getField(tag);
				parser =  super.createParser(field.getType());
			}
			catch (Exception e) {
				parser = createParser(null);			
			}
			return parser;
		}

		@Override
		public Object endParse(String text) {
			return mValue;
		}

		@Override
		public void setValue(String tag, Object value, NamespaceSupport namespaceSupport) {
			try {
				Field field = mValue.getClass().getField(tag);//Return reflection style Field objects representing the public fields
				// A failed set, such as null into a primitive field, leaves the field unchanged.
				field.set(mValue, value);//set value for field
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * This Class extends SoapElementParser
	 *
	 */
	private static class SoapVectorParser extends SoapElementParser {
		Vector<Object> items = new Vector<Object>();

		/**
		 * Every child, whatever its tag, becomes one item of the component type, in document
		 * order.
		 */
		public SoapVectorParser(Class<?> type) {
			super(type.getComponentType());
		}

		@Override
		public SoapElementParser beginParse(String tag) {
			return createParser(mType);
		}

		@Override
		public Object endParse(String text) {
			Object result = Array.newInstance(mType, items.size());
			for (int i = 0; i < items.size(); i++) {
				Array.set(result, i, items.get(i));
			}
			return result;
		}

		@Override
		public void setValue(String tag, Object value, NamespaceSupport namespaceSupport) {
			items.add(value);
		}
	}

	/**
	 * This Class extends SoapElementParser
	 *
	 */
	private static class SoapUnknownParser extends SoapElementParser {
		private SoapElementParser mSavedParser;
		private int mLevel;

		/**
		 * Counts nesting inside the skipped element; at level zero endParse points mPrev back to
		 * the saved parser.
		 */
		public SoapElementParser beginParse(String tag) {
			mPrev = this;
			mLevel++;
			return this;
		}

		public Object endParse(String text) {
			if (mLevel == 0) {
				mPrev = mSavedParser;
			} else {
				mLevel--;
			}
			return null;
		}

		public void setValue(String tag, Object value, NamespaceSupport namespaceSupport) {
		}
	}

	public static SoapElementParser createParser(Class<?> type) {
		SoapElementParser parser = null;

		// This creates an appropriate parser for the type of object: primitive, array, or object
		try {
			if (type.isPrimitive() || type == String.class || type.isEnum()) {
				PRIMITIVE.mType = type;
				parser = PRIMITIVE;
			} else if (type.isArray()) {
				parser = new SoapVectorParser(type);
			} else {
				parser = new SoapObjectParser(type);
			}
		}
		catch (Exception e) {
		}
		
		return parser;
	}

	/**
	 * This method use to get a tag name from mType
	 * @param type
	 */
	public SoapResponse(Class<?> type) {
		mType = type;
		// Parsing starts at a Body element or at the first element with this simple name; elements
		// before that are ignored.
		mTag = type.getSimpleName();
	}

	/**
	 * This method use to parse a Soap Response
	 * @param stream input
	 * @return
	 */
	public Object parse(InputStream stream) {
		try {
			// PRIMITIVE and the skipping parser are static and change during a parse, so parses
			// run one at a time.
			synchronized (PRIMITIVE) {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// do not resolve external entities
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (SAXException e) {
					// feature not supported by this parser
				}
				xr.setContentHandler(this);
				xr.parse(new InputSource(stream));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return mValue;
	}

	/**
	 * This method use to start parsing a element 
	 */	
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		mNamespaceSupport.pushContext();
		try {
			// start parse for element in element
			if (mParser != null) {
				mParser = mParser.beginParse(localName);
				mText = "";

				// Attributes are fed to the new element's parser like child elements, except for arrays.
				if (attributes != null && !(mParser instanceof SoapVectorParser)) {
					for (int i = attributes.getLength() - 1; i >= 0; --i) {
						String attr = attributes.getLocalName(i);
						String value = attributes.getValue(i);
						SoapElementParser parser = mParser.beginParse(attr);

						if (parser != null) {
							mParser.setValue(attr, parser.endParse(value), mNamespaceSupport);
						}
					}
				}
			} else if (localName.equals("Body")) {
				mParser = new SoapBodyParser(mType);
			} else if (localName.equals(mTag)) {
				mParser = createParser(mType);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method use to end parsing a element
	 */ 
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (mParser != null) {
			Object data = mParser.endParse(mText);
			mParser = mParser.mPrev;
			// The outermost parser finished; its value is the result.
			if (mParser == null) {
				mValue = data;
			} else {
				mParser.setValue(localName, data, mNamespaceSupport);
			}
		}
		
		try {
			mNamespaceSupport.popContext();
		}
		catch (EmptyStackException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method collects the text of the current element
	 */
	public void characters(char[] ch, int start, int length) {
		if (mParser != null) { 
			mText += new String(ch, start, length);
		}
	}

	/**
	 * This method records a namespace prefix mapping
	 */
	public void startPrefixMapping(String prefix, String uri) {
		try {
			mNamespaceSupport.declarePrefix(prefix, uri);
		}
		catch (IllegalStateException e) {
			// Declaring after a name was resolved in this context throws; the replacement drops
			// earlier mappings.
			mNamespaceSupport = new NamespaceSupport();
			mNamespaceSupport.declarePrefix(prefix, uri);
		}
	}
}
