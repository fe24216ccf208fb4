/*
 * Turns a timed-text subtitle XML document, fed through SAX callbacks, into a Subtitles object.
 * Head styles and layout regions are gathered into lists set on a Head. Each p element becomes a P
 * holding one Span with its text and styling, and these are collected into the Body. The callbacks
 * share state in fields: startDocument creates the containers, startElement and parseBody create
 * the current style, region, paragraph, span or metadata, characters accumulates text, endElement
 * attaches finished objects, and endDocument assembles the result. One instance handles one parse
 * at a time; read getSubtitles after parsing ends.
 */
package services;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.NamespaceSupport;

public class SaxParserHandler extends DefaultHandler {
	// the subtitles built by this parser
	private Subtitles subtitles;
	// the paragraph currently being parsed
	private P currentParagraph;
	// parsed subtitle paragraphs
	private List<P> listP = null;
	// the region currently being parsed
	private Region currentRegion;
	// parsed subtitle regions
	private List<Region> listR = null;
	// the style currently being parsed
	private HeaderStyle hStyle;
	// parsed header styles
	private List<HeaderStyle> listS = null;
	// a span obj for subtitles
	private Span span;
	private String mText = "";
	private Head header;
	private Body body;
	private Headmeta headmeta;
	private MetaData metaData;
	private NamespaceSupport mNamespaceSupport = new NamespaceSupport();
	public static SAXElementParser PRIMITIVE = new SAXPrimitiveParser();
	
	private Stack<String> tagStack = null;
	/**
	 * True only from a p start to its end; characters ignores text outside that window.
	 */
	private boolean currentElement = false;
	/**
	 * Text of the current paragraph so far, reset at each p start.
	 */
	private String currentValue = "";
	/**
	 * Set by br, so the next text chunk is preceded by a newline.
	 */
	private boolean changeLine = false;
	/**
	 * True from head's start until the first metadata in it or head itself closes, so that
	 * metadata is never attached to a paragraph.
	 */
	private boolean isHeadMetadata = false;
	
	/**
	 * Returns the result of the last completed parse; null before any document has started.
	 */
	public Subtitles getSubtitles() {

		if(subtitles!=null && subtitles.getBody()!=null && subtitles.getBody().getDiv()!=null){
			for(int i=0;i<subtitles.getBody().getDiv().size();i++){
						
			}
		}
		return subtitles;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String theString = new String(ch, start, length);
		// Each chunk is trimmed, so whitespace at chunk edges, including indentation between
		// elements, never reaches currentValue.
		theString = theString.trim();	
		if (currentElement) {
			if (changeLine) {
				currentValue += "\n";
				changeLine = false;
			}
			currentValue = currentValue + theString;
		}
	}

	@Override
	public void endDocument() throws SAXException {
		// Runs only after startDocument. References to the intermediate objects are dropped, while
		// subtitles keeps the finished result.
		if (listP != null) {
			body.setDiv(listP);
			subtitles.setBody(body);
			subtitles.setHead(header);
			body = null;
			header = null;
			listP = null;
			listR = null;
			listS = null;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equalsIgnoreCase("region")) {
			listR.add(currentRegion);
		}
		if (localName.equalsIgnoreCase("layout")) {
			header.setLayout(listR);
		}
		if (localName.equalsIgnoreCase("style")) {
			listS.add(hStyle);
		}
		if (localName.equalsIgnoreCase("styling")) {
			header.setHeaderStyle(listS);
		}
		if (localName.equalsIgnoreCase("head")) {
			isHeadMetadata = false;
		}
		if (localName.equalsIgnoreCase("metadata")) {
			if (isHeadMetadata == true) {
				isHeadMetadata = false;
			}
			else {
				// Attaches the MetaData that parseBody built to the open paragraph.
				currentParagraph.setMetadata(metaData);
				metaData = null;
			}
		}
		if (localName.equalsIgnoreCase("span")) {
			// Saves the text gathered so far; the p end below overwrites it with the whole
			// paragraph's text.
			span.setContent(currentValue);
		}
		if (localName.equalsIgnoreCase("p")) {
			// Each paragraph has a single Span, so attributes from nested spans all land on it. It
			// ends up holding all of the paragraph's text, with br breaks as newlines.
			span.setContent(currentValue);
			currentParagraph.setSpan(span);
			span = null;
			currentElement = false;
			listP.add(currentParagraph);
			currentParagraph = null;
		}
	}

	@Override
	public void startDocument() throws SAXException {
		subtitles = new Subtitles();
		body = new Body();
		header = new Head();
		headmeta = new Headmeta();
		listP = new ArrayList<P>();
		listR = new ArrayList<Region>();
		listS = new ArrayList<HeaderStyle>();
		tagStack = new Stack<String>();
		// Paragraph ids restart at 0 in each document, since parseBody increments before
		// assigning.
		id = -1;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {	
		
		if (localName.equalsIgnoreCase("head")) {
			header = new Head();
			isHeadMetadata = true;
		}
		if (localName.equalsIgnoreCase("styling")) {
			
		}
		// Colors are converted to ARGB ints by processColor and other attributes are stored as
		// text; a missing attribute leaves its setter uncalled.
		if (localName.equalsIgnoreCase("style")) {
			hStyle = new HeaderStyle();
			if (atts != null) {
				if (atts.getValue("xml:id")!=null) {
					hStyle.setXml_id(atts.getValue("xml:id"));
				}
				if (atts.getValue("tts:color")!=null) {
					hStyle.setTts_color(processColor(atts.getValue("tts:color")));
				}
				if (atts.getValue("tts:backgroundColor")!=null) {
					hStyle.setTts_backgroundColor(processColor(atts.getValue("tts:backgroundColor")));
				}
				if (atts.getValue("tts:fontFamily")!=null) {
					hStyle.setTts_fontFamily(atts.getValue("tts:fontFamily"));
				}
				if (atts.getValue("tts:fontSize")!=null) {
					hStyle.setTts_fontSize(atts.getValue("tts:fontSize"));
				}
				if (atts.getValue("tts:fontWeight")!=null) {
					hStyle.setTts_fontWeight(atts.getValue("tts:fontWeight"));
				}
				if (atts.getValue("tts:fontStyle")!=null) {
					hStyle.setTts_fontStyle(atts.getValue("tts:fontStyle"));
				}
			}
		}
		if (localName.equalsIgnoreCase("layout")) {
			
		}
		// The region is added to listR at its end tag, and the list goes to the Head when layout
		// closes.
		if (localName.equalsIgnoreCase("region")) {
			currentRegion = new Region();
			if (atts != null) {
				if (atts.getValue("xml:id")!=null) {
					currentRegion.setXml_id(atts.getValue("xml:id"));
				}
				if (atts.getValue("tts:backgroundColor")!=null) {
					currentRegion.setTts_backgroundColor(processColor(atts.getValue("tts:backgroundColor")));
				}
			}

		}
		// Runs for every element, including those in the head; it only acts on p, metadata, span
		// and br.
		parseBody(localName, atts);
	}
	
	/**
	 * Converts HH:MM:SS[.fraction] or HH:MM:SS:FF to milliseconds, counting FF as frames at 24 per
	 * second. Fewer than three parts or non-numeric parts throw.
	 */
	public int getMilli(String value) {

		String[] components = value.split(":");		
		int result = 0;	
		int hours = Integer.valueOf(components[0]);
		int mins = Integer.valueOf(components[1]);
		String[] seconds = components[2].split("\\.");
		int secs = Integer.valueOf(seconds[0]);
		int millis = 0;
		if (seconds.length > 1) {
			// The fraction is read as a decimal: .5 gives 500, .04 gives 40.
			millis = (int) Math.round(Double.parseDouble("0." + seconds[1]) * 1000);
		}
		int frames = 0;
		if (components.length > 3) {
			// Any fraction after the frame count is dropped.
			frames = Integer.valueOf(components[3].split("\\.")[0]);
		}

		// Example: 01:02:03.5 gives 3600000 + 120000 + 3000 + 500 = 3723500; 00:00:01:12 gives
		// 1000 + 12 * 1000 / 24 = 1500. Integer division drops partial milliseconds.
		result = (hours * 3600 * 1000 + mins * 60 * 1000 + secs * 1000 
				+ millis + frames * 1000 / 24);

		return result;
	}
	
	/**
	 * Creates the paragraph, span and body metadata objects that endElement later attaches, and
	 * sets changeLine for br.
	 */
	public void parseBody(String localName, Attributes atts) {
		// body elements: p, metadata, span and br
		try {
			if (localName.equalsIgnoreCase("p")) {			
				currentParagraph = new P();
				id++;
				currentParagraph.setId(id);
				span = new Span();
				currentValue = "";
				currentElement = true;
				if (atts != null) {
					if (atts.getValue("begin")!=null) {
						currentParagraph.setBegin(getMilli(atts.getValue("begin")));

					}
					if (atts.getValue("end")!=null) {
						currentParagraph.setEnd(getMilli(atts.getValue("end")));
					}
					if (atts.getValue("region")!=null) {
						currentParagraph.setRegion(atts.getValue("region"));
					}
					if (atts.getValue("style")!=null) {
						currentParagraph.setStyle(atts.getValue("style"));
					}
					if (atts.getValue("tts:origin")!=null) {
						currentParagraph.setTts_origin(atts.getValue("tts:origin"));
					}
					if (atts.getValue("tts:textAlign")!=null) {
						currentParagraph.setTts_textAlign(atts.getValue("tts:textAlign"));
					}
				}
			}
			// Metadata inside the head is skipped here; only body metadata gets a MetaData object.
			if (isHeadMetadata != true) {
				if (localName.equalsIgnoreCase("metadata")) {
					metaData = new MetaData();
					if (atts !=null) {
						if (atts.getValue("ccrow")!=null) {
							metaData.setCcrow(atts.getValue("ccrow"));
						}
						if (atts.getValue("cccol")!=null) {
							metaData.setCccol(atts.getValue("cccol"));
						}
					}
				}
			}
			// Unlike p, span and br are matched case-sensitively, and span attributes are applied
			// to the paragraph's single Span.
			if ((localName.equals("span"))&&(atts != null))
			{
				if (atts.getValue("tts:backgroundColor")!=null) {
					span.setTts_backgroundColor(processColor(atts.getValue("tts:backgroundColor")));
				}
				if (atts.getValue("tts:color")!=null) {
					span.setTts_color(processColor(atts.getValue("tts:color")));
				}
				if (atts.getValue("tts:fontStyle")!=null) {
					span.setTts_fontStyle(atts.getValue("tts:fontStyle"));
				}
				if (atts.getValue("tts:fontWeight")!=null) {
					span.setTts_fontWeight(atts.getValue("tts:fontWeight"));
				}
				if (atts.getValue("tts:textDecoration")!=null) {
					span.setTts_textDecoration(atts.getValue("tts:textDecoration"));
				}
				if (atts.getValue("style")!=null) {
					span.setStyle(atts.getValue("style"));
				}
			}
			if (localName.equals("br"))
			{
				changeLine = true;
			}
		} catch (Exception e) {
			// Any exception, such as a malformed begin or end time, is printed and the rest of
			// this element's attributes are skipped; parsing continues.
			e.printStackTrace();
		}
	}
	
	public void warning(SAXParseException exception) throws SAXException {
        super.warning(exception);
    }


    private static abstract class SAXElementParser {
        private static SoapUnknownParser UNKNOWN  = new SoapUnknownParser   ();
        public SAXElementParser mPrev     = null;
        protected Class<?> mType     = null;

        protected SAXElementParser() {
        }
    }

    private static class SAXPrimitiveParser extends SAXElementParser {
    	
    }
    
    private static class SoapUnknownParser extends SAXElementParser  {
    }
    
    public int id = -1;
    
    /**
     * Turns a timed-text color into a packed ARGB int. It accepts #RRGGBB, #RRGGBBAA, rgb(...),
     * rgba(...) or one of the named colors below. Null input returns 0, and an unknown name or a
     * hex string of any other length falls back to #00000000, also 0, which is fully transparent.
     */
    public int processColor(String str) {
		String colorStr = "#00000000";
		int result = 0;
		if (str != null) {
			if (str.contains("#")){
				// Example: #ff000080 becomes #80ff0000, red at about half opacity, which
				// Color.parseColor accepts.
				if(str.length() == "#000000".length())
					colorStr = str;
				else if (str.length() == "#00000000".length()) {
					// #RRGGBBAA -> #AARRGGBB
					colorStr = "#" + str.substring(str.length() - 2) +
							str.substring(1, str.length() - 2);
				}
			}
			else if (str.contains("rgb")) {
				// An empty colorStr selects the rgb branch below instead of parseColor.
				colorStr = "";
			}
			else if (str.equalsIgnoreCase("black") == true) {
				colorStr = "#000000";
			}
			else if (str.equalsIgnoreCase("silver") == true) {
				colorStr = "#c0c0c0";
			}
			else if (str.equalsIgnoreCase("gray") == true) {
				colorStr = "#808080";
			}
			else if (str.equalsIgnoreCase("white") == true) {
				colorStr = "#ffffff";
			}
			else if (str.equalsIgnoreCase("maroon") == true) {
				colorStr = "#800000";
			}
			else if (str.equalsIgnoreCase("red") == true) {
				colorStr = "#ff0000";
			}
			else if (str.equalsIgnoreCase("purple") == true) {
				colorStr = "#800080";
			}
			else if (str.equalsIgnoreCase("fuchsia") == true) {
				colorStr = "#ff00ff";
			}
			else if (str.equalsIgnoreCase("magenta") == true) {
				colorStr = "#ff00ff";
			}
			else if (str.equalsIgnoreCase("green") == true) {
				colorStr = "#008000";
			}
			else if (str.equalsIgnoreCase("lime") == true) {
				colorStr = "#00ff00";
			}
			else if (str.equalsIgnoreCase("olive") == true) {
				colorStr = "#808000";
			}
			else if (str.equalsIgnoreCase("yellow") == true) {
				colorStr = "#ffff00";
			}
			else if (str.equalsIgnoreCase("navy") == true) {
				colorStr = "#000080";
			}
			else if (str.equalsIgnoreCase("blue") == true) {
				colorStr = "#0000ff";
			}
			else if (str.equalsIgnoreCase("teal") == true) {
				colorStr = "#008080";
			}
			else if (str.equalsIgnoreCase("aqua") == true) {
				colorStr = "#00ffff";
			}
			else if (str.equalsIgnoreCase("cyan") == true) {
				colorStr = "#00ffff";
			}
			int R = 0,G = 0,B = 0;
			if (colorStr.isEmpty() == false) {
				result = Color.parseColor(colorStr);
			}
			else {
				String rValue = "0";
				String gValue = "0";
				String bValue = "0";
				String alphaValue = "255";
				// Components are used as integers and alpha defaults to 255, so rgb(255, 0, 0) is
				// opaque red and rgba(255, 0, 0, 128) is red at about half opacity. A missing
				// component or non-integer text throws, and only the calls made from parseBody
				// catch it.
				if (str.contains("rgb(") == true || str.contains("rgba(") == true) {
					// "rgb(255, 0, 0)" or "rgba(255, 0, 0, 128)": the values between the brackets.
					String[] values = str.substring(str.indexOf("(") + 1, str.indexOf(")")).split(",");
					rValue = values[0].trim();
					gValue = values[1].trim();
					bValue = values[2].trim();
					if (values.length > 3)
						alphaValue = values[3].trim();
				}
				R = Integer.parseInt(rValue);
				G = Integer.parseInt(gValue);
				B = Integer.parseInt(bValue);				
				result = Color.argb(Integer.parseInt(alphaValue), R, G, B);
			}
		}	
		return result;
	}
}
