/*
 * Serializable holder for the ccrow and cccol attribute text of a subtitle metadata element; both
 * start empty, so attributes absent from the XML stay empty strings.
 */
package services;

import java.io.Serializable;

public class MetaData implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * begin CDATA<Metadata ccrow="15" cccol="28"></Metadata> end CDATA
	 */
	private String ccrow;
	/**
	 * begin CDATA<Metadata ccrow="15" cccol="28"></Metadata> end CDATA
	 */
	private String cccol;
	
	public MetaData(){
		ccrow="";
		cccol="";
	}

	public void setCcrow(String ccrow) {
		this.ccrow = ccrow;
	}

	public void setCccol(String cccol) {
		this.cccol = cccol;
	}
}
