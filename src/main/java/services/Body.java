/*
 * Serializable holder for a list of P elements, null until setDiv supplies one.
 */
package services;

import java.io.Serializable;
import java.util.List;

public class Body implements Serializable {
	private List<P> div = null;

	public List<P> getDiv() {
		return div;
	}

	public void setDiv(List<P> div) {
		this.div = div;
	}

}
