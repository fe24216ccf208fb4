/*
 * Converts a CSS-style color string into an Android ARGB int. Hex forms and the listed color names
 * are normalized into a string for Color.parseColor. Any string containing "rgb" is instead split
 * by hand into components and built with Color.argb. Null input, unknown names and hex of any
 * other length all end as 0, fully transparent.
 */
package utilities;

import android.graphics.Color;

public class ColorTransferUtil {
	public static int processColor(String colorString){
		int color = 0x00000000;
		// Default for any input that no branch rewrites; it parses to 0, so unrecognized input
		// yields a transparent color instead of an error.
		String tmpColorString = "#00000000";

		if(colorString == null){
			return color;
		}
		
		if (colorString.contains("#")) {
			
			// Seven characters is #RRGGBB, which parseColor accepts as opaque. A nine-character
			// value is taken as #RRGGBBAA and reordered into the #AARRGGBB form parseColor
			// expects, e.g. #11223344 becomes #44112233.
			if (colorString.length() == "#000000".length()) {
				tmpColorString = colorString;
			}else if (colorString.length() == "#00000000".length()) {
				// move the trailing alpha pair to the front
				tmpColorString = "#"+colorString.substring(colorString.length()-2)+colorString.substring(1, colorString.length()-2);
			}
		}else if (colorString.contains("rgb")) {
			// The empty string routes to the manual parser below. This branch also catches
			// rgba(...), because that form contains "rgb" too.
			tmpColorString = "";
		}else if (colorString.equalsIgnoreCase("black")) {
			tmpColorString = "#000000";
		}else if (colorString.equalsIgnoreCase("silver")) {
			tmpColorString = "#c0c0c0";
		}else if (colorString.equalsIgnoreCase("gray")) {
			tmpColorString = "#808080";
		}else if (colorString.equalsIgnoreCase("white")) {
			tmpColorString = "#ffffff";
		}else if (colorString.equalsIgnoreCase("maroon")) {
			tmpColorString = "#800000";
		}else if (colorString.equalsIgnoreCase("red")) {
			tmpColorString = "#ff0000";
		}else if (colorString.equalsIgnoreCase("purple")) {
			tmpColorString = "#800080";
		}else if (colorString.equalsIgnoreCase("fuchsia")) {
			tmpColorString = "#ff00ff";
		}else if (colorString.equalsIgnoreCase("magenta")) {
			tmpColorString = "#ff00ff";
		}else if (colorString.equalsIgnoreCase("green")) {
			tmpColorString = "#008000";
		}else if (colorString.equalsIgnoreCase("lime")) {
			tmpColorString = "#00ff00";
		}else if (colorString.equalsIgnoreCase("olive")) {
			tmpColorString = "#808000";
		}else if (colorString.equalsIgnoreCase("yellow")) {
			tmpColorString = "#ffff00";
		}else if (colorString.equalsIgnoreCase("navy")) {
			tmpColorString = "#000080";
		}else if (colorString.equalsIgnoreCase("blue")) {
			tmpColorString = "#0000ff";
		}else if (colorString.equalsIgnoreCase("teal")) {
			tmpColorString = "#008080";
		}else if (colorString.equalsIgnoreCase("aqua")) {
			tmpColorString = "#00ffff";
		}else if (colorString.equalsIgnoreCase("cyan")) {
			tmpColorString = "#00ffff";
		}
		
		
		if (!tmpColorString.isEmpty()) {
			color = Color.parseColor(tmpColorString);
		}else {
			String rs = "0";
			String gs = "0";
			String bs = "0";
			String as = "255";
			
			// Checked before rgba, and "rgba(" does not contain "rgb(", so each form reaches its
			// own branch. Each component is cut up to the next separator, and the cursor then
			// skips that component's length plus one. For example, rgb(10, 20, 30) gives "10", "
			// 20" and " 30", which are trimmed below to 10, 20 and 30, with alpha 255.
			if (colorString.contains("rgb(")) {
				
				int stIndex = colorString.indexOf("(") + 1;
				if (stIndex < colorString.length()) {
					rs = colorString.substring(stIndex, colorString.indexOf(",", stIndex));
				}
				stIndex = stIndex+rs.length()+1;
				if (stIndex < colorString.length()) {
					gs = colorString.substring(stIndex, colorString.indexOf(",", stIndex));
				}
				stIndex = stIndex+gs.length()+1;
				if (stIndex < colorString.length()) {
					bs = colorString.substring(stIndex, colorString.indexOf(")", stIndex));
				}
				
			}else if (colorString.contains("rgba(")) {
				// Same walk with a fourth component. The alpha is read with Integer.parseInt, so
				// it is on the same 0–255 scale as the color channels.
				int stIndex = colorString.indexOf("(") + 1;
				if (stIndex < colorString.length()) {
					rs = colorString.substring(stIndex, colorString.indexOf(",", stIndex));
				}
				stIndex = stIndex+rs.length()+1;
				if (stIndex < colorString.length()) {
					gs = colorString.substring(stIndex, colorString.indexOf(",", stIndex));
				}
				stIndex = stIndex+gs.length()+1;
				if (stIndex < colorString.length()) {
					bs = colorString.substring(stIndex, colorString.indexOf(",", stIndex));
				}
				stIndex = stIndex+bs.length()+1;
				if (stIndex < colorString.length()) {
					as = colorString.substring(stIndex, colorString.indexOf(")", stIndex));
				}
				
			}
			// A string containing "rgb" but neither bracketed form keeps the defaults and yields
			// opaque black.
			int red=Integer.parseInt(rs.trim()),green=Integer.parseInt(gs.trim()),blue=Integer.parseInt(bs.trim());
			color = Color.argb(Integer.parseInt(as.trim()), red, green, blue); 
		}

		return color;
	}
}
