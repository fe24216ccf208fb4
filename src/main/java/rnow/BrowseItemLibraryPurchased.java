package rnow;

import api.DataTypes;

/**
 * Purchased item with an episode count, as listed in the library.
 */
public class BrowseItemLibraryPurchased extends DataTypes.BrowseItemPurchased {

	/**
	 * Kept at 1 so existing serialized instances still load.
	 */
	private static final long serialVersionUID = 1L;
	/* Number of episodes bought */
	public int numEpisodes=0;
}
