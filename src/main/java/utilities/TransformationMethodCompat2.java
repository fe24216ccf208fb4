package utilities;

/**
 * Adds a switch that allows or blocks length changes, for transformations that must keep the text
 * length.
 */
public interface TransformationMethodCompat2 extends
		TransformationMethodCompat {
	/**
	 * EditText will call this if its length changes. This is to allow a
	 * transformed to prevent length changes.
	 * 
	 * @param allowLengthChanges
	 *            False if the transformed does not allow length changes
	 */
	void setLengthChangesAllowed(boolean allowLengthChanges);
}
