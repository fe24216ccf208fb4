package utilities;

import android.text.Html;

public class StringUtils {

	/**
	 * Null and empty input are returned unchanged.
	 */
	public static String htmlDecode(String htmlString) {
        String str = htmlString;
        if(str!=null&&!"".equals(str))
        {
		str = Html.fromHtml(str).toString();
		// decoded a second time so that double-encoded entities
		// are turned into plain text as well

		str = Html.fromHtml(str).toString();
		// The regex matches a backslash followed by an apostrophe, so \' becomes '.
		str = str.replaceAll("\\\\'", "\'");
		}
		return str;
	}

	/**
	 * The ampersand is replaced first; otherwise the & in the entities added later would turn into
	 * &amp;. Null and empty input pass through.
	 */
	public static String escapeXml(String paraStr) {
		if(paraStr!=null&&!"".equals(paraStr)){
		paraStr=paraStr.replaceAll("&", "&amp;");
		paraStr=paraStr.replaceAll("<", "&lt;");
		paraStr=paraStr.replaceAll(">", "&gt;");
		paraStr=paraStr.replaceAll("\"", "&quot;");
		paraStr=paraStr.replaceAll("'", "&apos;");
		}
		return paraStr;
	}
	/**
	 * Keeps the part before the first "%", so "85%" gives "85". A string with no "%", or with "%"
	 * at the start, gives null.
	 */
	public static String formaterAppraisal(String appraisal){
		if(appraisal!=null&&!"".equals(appraisal)){
			int index=appraisal.indexOf("%");
			if(index>0){
				appraisal=appraisal.substring(0, index);
			}else
				appraisal=null;
			
		}
		return appraisal;

	}

}
