/*
 * Serializable value holder for one caption paragraph, with getters and setters. id and metadata
 * can be set but have no getter here.
 */
package services;

import java.io.Serializable;

/**
 * One timed caption paragraph; begin and end are in milliseconds. String fields start empty
 * rather than null, except tts_origin, which stays null until set.
 */
public class P implements Serializable {
	/**
	 * Kept fixed so that serialized instances stay readable as long as the fields stay compatible;
	 * an incompatible change to the fields needs a new value.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private int begin;
	private int end;
	private String region = "";
	private String style = "";
	private String tts_origin;
	private String tts_textAlign = "";
	/**
	 * Each paragraph starts with its own empty Span, so getSpan is non-null unless setSpan is
	 * given null.
	 */
	private Span span = new Span();
	/**
	 * Starts null and is only ever set through setMetadata.
	 */
	private MetaData metadata;

	public void setId(int id) {
		this.id = id;
	}

	public int getBegin() {
		return begin;
	}

	public void setBegin(int begin) {
		this.begin = begin;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getTts_origin() {
		return tts_origin;
	}

	public void setTts_origin(String tts_origin) {
		this.tts_origin = tts_origin;
	}

	public String getTts_textAlign() {
		return tts_textAlign;
	}

	public void setTts_textAlign(String tts_textAlign) {
		this.tts_textAlign = tts_textAlign;
	}

	public Span getSpan() {
		return span;
	}

	public void setSpan(Span span) {
		this.span = span;
	}

	public void setMetadata(MetaData metadata) {
		this.metadata = metadata;
	}
}
