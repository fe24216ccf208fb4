/*
 * Serializable holder of a private smpteData string; toString adds nothing to Object's.
 */
package services;

import java.io.Serializable;

public class Headmeta implements Serializable {
	private static final long serialVersionUID = 1L;

	private String smpteData = "";

	@Override
	public String toString() {
		return super.toString();
	}
}
