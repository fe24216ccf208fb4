/*
 * Feeds small caption documents straight to SaxReadXml.readXml and checks the tree it builds. That
 * tree holds head styles and regions keyed by id, and body paragraphs with begin and end times in
 * milliseconds, text and style. The first test mixes rgb and rgba colour values into styles,
 * regions and a span, and checks that they don't stop the timed lines from being read. The second
 * covers clock times with a decimal fraction or with no frame part.
 */
package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Caption documents parsed by the app's own parser into timed lines.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptionParseTest {

	@Test
	public void rgbColoursInStylesAndRegionsStillGiveTheTimedLines() {
		String xml = "<tt xmlns=\"http://www.w3.org/ns/ttml\" xmlns:tts=\"http://www.w3.org/ns/ttml#styling\">"
				+ "<head><styling><style xml:id=\"s1\" tts:color=\"rgb(255, 255, 0)\" tts:backgroundColor=\"rgba(0,0,0,128)\"/></styling>"
				+ "<layout><region xml:id=\"r1\" tts:backgroundColor=\"rgb(0,0,0)\"/></layout></head>"
				+ "<body><div>"
				+ "<p begin=\"00:00:01:12\" end=\"00:00:04:00\" region=\"r1\" style=\"s1\">First<br/>line</p>"
				+ "<p begin=\"00:01:00:00\" end=\"00:01:02:00\" region=\"r1\"><span tts:color=\"rgb(1,2,3)\">Second</span></p>"
				+ "</div></body></tt>";

		Subtitles subtitles = SaxReadXml.readXml(xml);

		assertNotNull(subtitles);
		assertEquals("r1", subtitles.getHead().getLayout().get(0).getXml_id());
		assertEquals("s1", subtitles.getHead().getHeaderStyle().get(0).getXml_id());
		List<P> lines = subtitles.getBody().getDiv();
		assertEquals(2, lines.size());
		// frames are 24ths of a second: 12 frames = 500 ms
		assertEquals(1500, lines.get(0).getBegin());
		assertEquals(4000, lines.get(0).getEnd());
		// The br element becomes a new line inside the paragraph's one span content.
		assertEquals("First\nline", lines.get(0).getSpan().getContent());
		assertEquals("s1", lines.get(0).getStyle());
		// 00:01:00:00 is one minute and zero frames, so 60000 ms; this line's text comes from a
		// nested span.
		assertEquals(60000, lines.get(1).getBegin());
		assertEquals("Second", lines.get(1).getSpan().getContent());
		// A paragraph with no style attribute gives an empty style, not null.
		assertEquals("", lines.get(1).getStyle());
	}

	@Test
	public void clockTimesWithAFractionOrNoFramesGiveMilliseconds() {
		String xml = "<tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div>"
				+ "<p begin=\"00:00:01.500\" end=\"00:00:04\">Third</p>"
				+ "</div></body></tt>";

		P line = SaxReadXml.readXml(xml).getBody().getDiv().get(0);

		// "00:00:01.500" reads as one second plus 500 ms, 1500; "00:00:04" has no frame part and
		// gives 4000.
		assertEquals(1500, line.getBegin());
		assertEquals(4000, line.getEnd());
	}
}
