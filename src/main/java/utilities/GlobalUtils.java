/*
 * Static helpers that screens call without an instance. It keeps a per-process font cache filled
 * from the app's assets, reads the build's rating system once from a raw properties resource to
 * answer the region checks, and builds box art URLs from a fixed host. It also scales and
 * box-blurs bitmaps and sets caption text shadows and fonts. Several helpers reach the application
 * through its static instance rather than taking a Context.
 */
package utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.PowerManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import application.CinemaNowApp;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Properties;

/**
 * Static helpers shared by the screens: fonts by key, build checks, box art URLs and bitmaps.
 */
public class GlobalUtils {

	private static final String BOXART_HOST = "http://cache.media.example/images/boxart/";

	/**
	 * Shared by all threads; access goes through the synchronized block in getTypeFace.
	 */
	private static HashMap<String, Typeface> mTypeFaces = new HashMap<String, Typeface>();
	/**
	 * Cached after the first successful read; stays null while reading fails.
	 */
	private static String mRating = null;

	/**
	 * The typeface for a font key such as "OPENSANS_REGULAR", loaded once from assets/fonts. A key
	 * without a font file gives the default typeface.
	 */
	public static Typeface getTypeFace(Context context, String fontKey) {
		// Locking the map lets two threads asking for the same key load the font file only once.
		synchronized (mTypeFaces) {
			Typeface tf = mTypeFaces.get(fontKey);
			if (tf == null) {
				try {
					// Any failure lands on Typeface.DEFAULT, including a missing asset or a key
					// getFontFile cannot split (no underscore makes substring throw). The fallback
					// is cached too, so a bad key is not retried.
					tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + getFontFile(fontKey));
				} catch (Exception e) {
					tf = Typeface.DEFAULT;
				}
				mTypeFaces.put(fontKey, tf);
			}
			return tf;
		}
	}

	// "OPENSANS_REGULAR" gives "OpenSans-Regular.ttf", "FONT_TAHOMA_BOLD" gives "Tahoma-Bold.ttf"
	private static String getFontFile(String fontKey) {
		// The style is the part after the last underscore. For "MARY_ANN_BOLD", family is
		// "MARY_ANN" and style is "BOLD", giving "MaryAnn-Bold.ttf".
		String key = fontKey.startsWith("FONT_") ? fontKey.substring(5) : fontKey;
		int split = key.lastIndexOf('_');
		String family = key.substring(0, split);
		String style = key.substring(split + 1);
		if (family.equals("OPENSANS")) {
			family = "OpenSans";
		} else if (family.equals("MARY_ANN")) {
			family = "MaryAnn";
		} else if (family.equals("TAHOMA")) {
			family = "Tahoma";
		}
		// The first letter of the style keeps its case and the rest is lowercased.
		return family + "-" + style.charAt(0) + style.substring(1).toLowerCase() + ".ttf";
	}

	public static CharSequence formatStringTypeFace(String text, String fontKey) {
		SpannableString ss = new SpannableString(text);
		// The span covers the whole text, and INCLUSIVE_INCLUSIVE extends it over text typed at
		// either end.
		ss.setSpan(new CustomTypefaceSpan(getTypeFace(CinemaNowApp.getInstatnce(), fontKey)), 0,
				ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return ss;
	}

	/**
	 * The rating system of this build, from the "rating" entry of the raw app properties.
	 */
	private static String getRating() {
		if (mRating == null) {
			Properties prop = new Properties();
			try {
				prop.load(CinemaNowApp.getInstatnce().getResources().openRawResource(R.raw.app_config));
				// A file without a "rating" entry counts as the MPAA build.
				mRating = prop.getProperty("rating", "MPAARating");
			} catch (Resources.NotFoundException e) {
				// On a read failure the default is returned without caching, so the next call
				// reads the resource again.
				return "MPAARating";
			} catch (IOException e) {
				return "MPAARating";
			}
		}
		return mRating;
	}

	public static boolean isSainsburys() {
		return false;
	}

	public static boolean isCinemaNowUS() {
		return getRating().equals("MPAARating");
	}

	public static boolean isCinemaNowUK() {
		return getRating().equals("BBFCRating");
	}

	public static boolean isCinemaNowCanada() {
		return getRating().equals("CHVRSRating");
	}

	public static int getNectarPointsMultiplier() {
		return 1;
	}

	public static boolean isOlderThanHoneyComb() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isScreenOn() {
		PowerManager pm = (PowerManager) CinemaNowApp.getInstatnce().getSystemService(Context.POWER_SERVICE);
		// Without a power service the screen is treated as on.
		return pm == null || pm.isScreenOn();
	}

	public static String buildBoxartCache(Context context, String boxartPrefix) {
		// Devices before Honeycomb get the "203" size and newer ones the "v2_463" size.
		return buildBoxartUrl(isOlderThanHoneyComb() ? "203" : "v2_463", boxartPrefix);
	}

	public static String buildSmallestBoxartCache(Context context, String boxartPrefix) {
		return buildBoxartUrl("137", boxartPrefix);
	}

	private static String buildBoxartUrl(String size, String boxartPrefix) {
		// The size appears twice, as folder and as file suffix. For example, size "137" and prefix
		// "abc" give BOXART_HOST + "137/abc137.jpg".
		return BOXART_HOST + size + "/" + boxartPrefix + size + ".jpg";
	}

	/**
	 * The caption fonts, in the order the caption settings list them.
	 */
	public static LinkedHashMap<String, Typeface> getFonts(Context context) {
		// A LinkedHashMap keeps insertion order, which is the list order callers rely on.
		LinkedHashMap<String, Typeface> fonts = new LinkedHashMap<String, Typeface>();
		fonts.put("MONOSPACE_SANS_SERIF", Typeface.MONOSPACE);
		fonts.put("PROPORTIONAL_SANS_SERIF", Typeface.SANS_SERIF);
		fonts.put("MONOSPACE_SERIF", Typeface.create("serif-monospace", Typeface.NORMAL));
		fonts.put("PROPORTIONAL_SERIF", Typeface.SERIF);
		fonts.put("CASUAL", Typeface.create("casual", Typeface.NORMAL));
		fonts.put("CURSIVE", Typeface.create("cursive", Typeface.NORMAL));
		fonts.put("SMALL_CAPITALS", Typeface.create("sans-serif-smallcaps", Typeface.NORMAL));
		return fonts;
	}

	/**
	 * Effect 0 none, 1 stroke, 2 drop shadow to the right, 3 glow; the shadow takes the colour.
	 */
	public static void setCustomTextEffect(TextView tv, int effect, int colorResId) {
		// getColor throws if colorResId names no colour.
		int color = tv.getContext().getResources().getColor(colorResId);
		switch (effect) {
		case 1:
			tv.setShadowLayer(1.5f, 0, 0, color);
			break;
		case 2:
			tv.setShadowLayer(2f, 3f, 3f, color);
			break;
		case 3:
			tv.setShadowLayer(8f, 0, 0, color);
			break;
		default:
			// Radius 0 removes any shadow set by an earlier effect.
			tv.setShadowLayer(0, 0, 0, 0);
			break;
		}
	}

	public static Bitmap scaleBitmapToNewWidth(Bitmap bitmap, int newWidth, Bitmap.Config config) {
		// Keeps the aspect ratio; the multiply is done in long to avoid int overflow. For example,
		// 400x600 scaled to width 200 gives 600*200/400 = 300.
		int newHeight = (int) ((long) bitmap.getHeight() * newWidth / bitmap.getWidth());
		// A very wide image can round to height 0, which createScaledBitmap rejects, so the height
		// is at least 1.
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, Math.max(1, newHeight), true);
		// Copies only when the scaled bitmap's config differs from the one asked for.
		return scaled.getConfig() == config ? scaled : scaled.copy(config, true);
	}

	/**
	 * Box blur of the given radius, run twice over rows and columns.
	 */
	public static Bitmap fastblur(Bitmap sentBitmap, int radius, Bitmap.Config config) {
		// Blurs a mutable copy, so the input bitmap is left unchanged; a radius below 1 returns
		// the copy as it is.
		Bitmap bitmap = sentBitmap.copy(config, true);
		if (radius < 1 || bitmap == null) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// pix holds the row-major ARGB pixels; tmp receives each pass's output and is read back by
		// the next.
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		for (int pass = 0; pass < 2; pass++) {
			// Horizontal pass: each row of w pixels is one line, step 1, with rows w apart.
			blurLine(pix, tmp, w, h, radius, 1, w);
			// Vertical pass: each column of h pixels is one line, step w, with columns 1 apart.
			// Its result goes back into pix for the next round.
			blurLine(tmp, pix, h, w, radius, w, 1);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	// Averages each line of length len (step apart) over the window [-radius, radius].
	private static void blurLine(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the line ends. With radius 2, pixel 0 averages only
				// pixels 0 to 2 (n = 3).
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
					int p = in[base + k * step];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				// Each channel is averaged on its own; alpha uses an unsigned shift so the sign
				// bit does not spread.
				out[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}
