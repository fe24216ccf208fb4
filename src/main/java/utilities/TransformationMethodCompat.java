package utilities;

import android.view.View;

/**
 * TransformationMethod compat TransformationMethod can convert one CharSequence
 * to another.
 **/

public interface TransformationMethodCompat {
	/**
	 * 
	 * @param source
	 *            the original CharSequence that is to be transformed.
	 * @param view
	 *            the View containing the text.
	 * @return the CharSequence that represents the source CharSequence in the
	 *         transformed method.
	 */
	public CharSequence getTransformation(CharSequence source, View view);
}
