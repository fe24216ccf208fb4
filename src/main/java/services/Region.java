/*
 * Serializable holder for one subtitle layout region: its xml:id and its background color as a
 * packed ARGB int. Defaults are an empty id and 0, which is fully transparent.
 */
package services;

import java.io.Serializable;

public class Region implements Serializable {

	/**
	 * Unique identifier of this element.<region xml:id="region0" tts:backgroundColor="transparent"/>
	 */
	private String xml_id;
	/**
	 * Background color of this element.<region xml:id="region0" tts:backgroundColor="transparent"/>
	 */
	private int tts_backgroundColor;
	
	public Region() {
		xml_id = "";
		tts_backgroundColor = 0x0;
	}

	public String getXml_id() {
		return xml_id;
	}

	public void setXml_id(String xml_id) {
		this.xml_id = xml_id;
	}

	public void setTts_backgroundColor(int tts_backgroundColor) {
		this.tts_backgroundColor = tts_backgroundColor;
	}
}
