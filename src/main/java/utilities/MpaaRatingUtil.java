package utilities;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.util.Properties;

/**
 * Maps a rating code to the drawable resource id of its icon. 0 means no icon.
 */
public class MpaaRatingUtil {
	
	
	/**
	 * The rating system comes from the "rating" entry of a raw properties resource.
	 */
	public static int getMpaaRatingResId(Context applicationContext,final String mpaaRating, String ratingType) {
		
		// drawable resource id of the "NR" rating icon
		int resId = 2130837900;
		
		String rating = "MPAARating";
		
		Properties prop = new Properties();
		try {
			// If the resource cannot be found or read, the system stays "MPAARating".
			prop.load(applicationContext.getResources().openRawResource(2131099649));
			rating=prop.getProperty("rating", "MPAARating");
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		if (rating.equals("MPAARating")){
		// MPAA codes are matched exactly, without trimming, so " PG" gives 0. Null, empty and
		// unknown codes also give 0.
		if(mpaaRating == null || mpaaRating.equals(""))
		{resId = 0;}
		else {
			if (mpaaRating.equals("G")) { resId = 2130837898; }
			else if (mpaaRating.equals("NC17")) { resId = 2130837899; }
			else if (mpaaRating.equals("R")) { resId = 2130837903; }
			else if (mpaaRating.equals("X")) { resId = 2130837910; }
			else if (mpaaRating.equals("TV14")) { resId = 2130837904; }
			else if (mpaaRating.equals("NR")) { resId = 2130837900; }
			else if (mpaaRating.equals("PG")) { resId = 2130837901; }
			else if (mpaaRating.equals("PG13")) { resId = 2130837902; }
			else if (mpaaRating.equals("TVG")) { resId = 2130837905; }
			else if (mpaaRating.equals("TVMA")) { resId = 2130837906; }
			else if (mpaaRating.equals("TVY7")) { resId = 2130837909; }
			else if (mpaaRating.equals("TVY")) { resId = 2130837908; }
			else if (mpaaRating.equals("TVPG")) { resId = 2130837907; }
			else { resId = 0; }
		}
		}
		else if (rating.equals("CHVRSRating"))
		{
			// CHVRS codes are trimmed first. Null or blank gets the same icon as "NR", and unknown
			// codes give 0.
			if (mpaaRating == null || mpaaRating.trim().equals(""))
			{
				resId = 2130837692;
			}
			else {
				if (mpaaRating.trim().equals("NR")) { resId = 2130837692; }
				else if (mpaaRating.trim().equals("PG")) { resId = 2130837693; }
				else if (mpaaRating.trim().equals("18A")) { resId = 2130837690; }
				else if (mpaaRating.trim().equals("14A")) { resId = 2130837689; }
				else if (mpaaRating.trim().equals("R")) { resId = 2130837694; }
				else if (mpaaRating.trim().equals("C")) { resId = 2130837697; }
				else if (mpaaRating.trim().equals("C8")) { resId = 2130837698; }
				else if (mpaaRating.trim().equals("TVG")) { resId = 2130837699; }
				else if (mpaaRating.trim().equals("TVPG")) { resId = 2130837700; }
				else if (mpaaRating.trim().equals("14+")) { resId=2130837695;}
				else if (mpaaRating.trim().equals("18+")) { resId=2130837696;}
				else { resId = 0; }
				
			}
		}
		else if (rating.equals("BBFCRating"))
			{
			// BBFC codes are trimmed, and forms like "E12", "E 12", "E_12" and "12" are treated
			// alike. Null, blank and unknown codes all get the same icon as MPAA "NR".
			if (mpaaRating == null || mpaaRating.trim().equals("")){
				resId = 2130837900;
			}else if(mpaaRating.trim().equals("EU") || mpaaRating.trim().equals("E U") || mpaaRating.trim().equals("E_U") || mpaaRating.trim().equals("U")){
				resId = 2130837766;
			} else if (mpaaRating.trim().equals("EPG") || mpaaRating.trim().equals("E PG") || mpaaRating.trim().equals("E_PG") || mpaaRating.trim().equals("PG")) { 
				resId = 2130837764; 
			} else if (mpaaRating.trim().equals("E12A") || mpaaRating.trim().equals("E 12A") || mpaaRating.trim().equals("E_12A") || mpaaRating.trim().equals("12A")) { 
				resId = 2130837761; 
			} else if (mpaaRating.trim().equals("E12") || mpaaRating.trim().equals("E 12") || mpaaRating.trim().equals("E_12") || mpaaRating.trim().equals("12")) { 
				resId = 2130837760;
			} else if (mpaaRating.trim().equals("E15") || mpaaRating.trim().equals("E 15") || mpaaRating.trim().equals("E_15") || mpaaRating.trim().equals("15")) { 
				resId = 2130837762; 
			} else if (mpaaRating.trim().equals("E18") || mpaaRating.trim().equals("E 18") || mpaaRating.trim().equals("E_18") || mpaaRating.trim().equals("18")) { 
				resId = 2130837763; 
			} else if (mpaaRating.trim().equals("ER18") || mpaaRating.trim().equals("E R18") || mpaaRating.trim().equals("E_R18") || mpaaRating.trim().equals("R18")) { 
				resId = 2130837765;
			} else {
				resId = 2130837900;
			}
		}
		else{resId=0;}
		// Any other rating system gives 0.
		return resId;
	}
}
