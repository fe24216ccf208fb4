package api;

import android.text.Html;

/**
 * This class use to process string data
 *
 */
class StringUtils {
	/**
	 * Convert a HTML to string
	 * @param htmlStr 
	 * @return
	 */
	public static String htmlDecode(String htmlStr) {
		// Decode twice so double-encoded entities are resolved
		String decode = "";
		String result = htmlStr;
		if (result != null && !"".equals(result)) {
			// E.g. &amp;lt; becomes &lt; after the first pass and < after the second. Null or
			// empty input is returned as is.
			decode = Html.fromHtml(result).toString();
			result = Html.fromHtml(decode).toString();
			// Unescape \' to '
			result = result.replaceAll("\\\\\'", "\'");
		}

		return result;
	}
}
