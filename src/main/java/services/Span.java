/*
 * Serializable holder for one piece of text content and its styling: two int colour values and
 * several style strings. Every string field starts empty rather than null, so the getters return a
 * non-null value unless a setter was given null.
 */
package services;

import java.io.Serializable;

public class Span implements Serializable
{
	/**
	 * Background defaults to 0 and colour to -1. Only setters exist for these two and for font
	 * weight and style, so this class never reads them back.
	 */
	private int tts_backgroundColor = 0;
	private int tts_color = -1;
	private String tts_fontWeight = "";
	private String content = "";
	private String tts_fontStyle = "";
	private String tts_textDecoration = "";
	private String style = "";
	
	public void setTts_backgroundColor(int tts_backgroundColor) {
		this.tts_backgroundColor = tts_backgroundColor;
	}
	public void setTts_color(int tts_color) {
		this.tts_color = tts_color;
	}
	public void setTts_fontWeight(String tts_fontWeight) {
		this.tts_fontWeight = tts_fontWeight;
	}
	public void setTts_fontStyle(String tts_fontStyle) {
		this.tts_fontStyle = tts_fontStyle;
	}
	public String getTts_textDecoration() {
		return tts_textDecoration;
	}
	public void setTts_textDecoration(String tts_textDecoration) {
		this.tts_textDecoration = tts_textDecoration;
	}
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
