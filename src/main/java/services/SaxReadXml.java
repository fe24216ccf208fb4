/*
 * Two entry points feed one parser. The String form encodes the text as UTF-8 bytes and delegates
 * to the stream form, which builds a fresh SAX parser for each call and returns whatever
 * SaxParserHandler collected.
 */
package services;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Parses a timed-text caption document through SaxParserHandler. The parser is namespace aware
 * and also reports prefixed names, since the handler matches elements by local name and reads
 * attributes such as "tts:color" by their qualified name. Returns null when parsing fails.
 */
public class SaxReadXml {

	/**
	 * Any exception is printed and turned into null, including the NullPointerException from a
	 * null xml string.
	 */
	public static Subtitles readXml(String xml) {
		try {
			return readXml(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Subtitles readXml(InputStream stream) {
		try {
			// A new factory and parser are made on every call, so concurrent calls share no parser
			// state.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
			SAXParser parser = factory.newSAXParser();
			SaxParserHandler handler = new SaxParserHandler();
			parser.parse(new InputSource(stream), handler);
			// Reached only when parsing completes; a malformed document throws first and gives
			// null.
			return handler.getSubtitles();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
