package services;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable holder for layout regions and header styles; both lists stay null until set.
 */
public class Head implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<Region> layout;
	private List<HeaderStyle> style;
	private String title = "";
	private String desc = "";
	private String copyright = "";

	public List<Region> getLayout() {
		return this.layout;
	}

	public void setLayout(List<Region> mlayout) {
		this.layout = mlayout;
	}

	public List<HeaderStyle> getHeaderStyle() {
		return this.style;
	}

	public void setHeaderStyle(List<HeaderStyle> hstyle) {
		this.style = hstyle;
	}

}
