package services;

import java.io.Serializable;

/**
 * Serializable style record; the text fields start as empty strings rather than null.
 */
public class HeaderStyle implements Serializable {
	private static final long serialVersionUID = 1L;
	private String xml_id = "";
	/**
	 * The color defaults to 0xffffffff, all 32 bits set, which is -1 as an int; the background
	 * defaults to 0.
	 */
	private int tts_color = 0xffffffff;
	private int tts_backgroundColor = 0;
	private String tts_fontFamily = "";
	private String tts_lineHeight = "";
	private String tts_fontSize = "";
	private String tts_fontWeight = "";
	private String tts_textOutline = "";
	private String tts_fontStyle = "";

	/**
	 * @return the xml_id
	 */
	public String getXml_id() {
		return xml_id;
	}

	/**
	 * @param xml_id
	 *            the xml_id to set
	 */
	public void setXml_id(String xml_id) {
		this.xml_id = xml_id;
	}

	/**
	 * @param tts_color
	 *            the tts_color to set
	 */
	public void setTts_color(int tts_color) {
		this.tts_color = tts_color;
	}

	/**
	 * @param tts_backgroundColor
	 *            the tts_backgroundColor to set
	 */
	public void setTts_backgroundColor(int tts_backgroundColor) {
		this.tts_backgroundColor = tts_backgroundColor;
	}

	/**
	 * @param tts_fontFamily
	 *            the tts_fontFamily to set
	 */
	public void setTts_fontFamily(String tts_fontFamily) {
		this.tts_fontFamily = tts_fontFamily;
	}

	/**
	 * @return the tts_fontSize
	 */
	public String getTts_fontSize() {
		return tts_fontSize;
	}

	/**
	 * @param tts_fontSize
	 *            the tts_fontSize to set
	 */
	public void setTts_fontSize(String tts_fontSize) {
		this.tts_fontSize = tts_fontSize;
	}

	/**
	 * @param tts_fontWeight
	 *            the tts_fontWeight to set
	 */
	public void setTts_fontWeight(String tts_fontWeight) {
		this.tts_fontWeight = tts_fontWeight;
	}

	/**
	 * @param tts_fontStyle
	 *            the tts_fontStyle to set
	 */
	public void setTts_fontStyle(String tts_fontStyle) {
		this.tts_fontStyle = tts_fontStyle;
	}

}
