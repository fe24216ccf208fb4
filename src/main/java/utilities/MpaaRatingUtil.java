/*
 * Maps a content rating code to a drawable resource id for one of three rating schemes, chosen by
 * the "rating" property in the raw app_config resource. Each call reloads that file, and
 * MPAARating is used when the property is missing or loading fails. A return of 0 means no icon,
 * and each scheme treats blank and unrecognised codes differently.
 */
package utilities;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.util.Properties;

public class MpaaRatingUtil {
	
	
	/**
	 * Returns 0 when the configured scheme name is none of the three handled here.
	 */
	public static int getMpaaRatingResId(Context applicationContext,final String mpaaRating, String ratingType) {
		
		// drawable resource id of the "NR" rating icon
		int resId = R.drawable.rating_mpaa_nr;
		
		String rating = "MPAARating";
		
		Properties prop = new Properties();
		// Load failures are only printed, leaving rating at its MPAARating default.
		try {
			prop.load(applicationContext.getResources().openRawResource(R.raw.app_config));
			rating=prop.getProperty("rating", "MPAARating");
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		// Codes are matched exactly without trimming, and a null, empty or unknown code returns 0.
		if (rating.equals("MPAARating")){
		if(mpaaRating == null || mpaaRating.equals(""))
		{resId = 0;}
		else {
			if (mpaaRating.equals("G")) { resId = R.drawable.rating_mpaa_g; }
			else if (mpaaRating.equals("NC17")) { resId = R.drawable.rating_mpaa_nc17; }
			else if (mpaaRating.equals("R")) { resId = R.drawable.rating_mpaa_r; }
			else if (mpaaRating.equals("X")) { resId = R.drawable.rating_mpaa_x; }
			else if (mpaaRating.equals("TV14")) { resId = R.drawable.rating_tv_14; }
			else if (mpaaRating.equals("NR")) { resId = R.drawable.rating_mpaa_nr; }
			else if (mpaaRating.equals("PG")) { resId = R.drawable.rating_mpaa_pg; }
			else if (mpaaRating.equals("PG13")) { resId = R.drawable.rating_mpaa_pg13; }
			else if (mpaaRating.equals("TVG")) { resId = R.drawable.rating_tv_g; }
			else if (mpaaRating.equals("TVMA")) { resId = R.drawable.rating_tv_ma; }
			else if (mpaaRating.equals("TVY7")) { resId = R.drawable.rating_tv_y7; }
			else if (mpaaRating.equals("TVY")) { resId = R.drawable.rating_tv_y; }
			else if (mpaaRating.equals("TVPG")) { resId = R.drawable.rating_tv_pg; }
			else { resId = 0; }
		}
		}
		else if (rating.equals("CHVRSRating"))
		{
			// In this scheme a null or blank code shows the NR icon, while an unknown code returns
			// 0.
			if (mpaaRating == null || mpaaRating.trim().equals(""))
			{
				resId = R.drawable.rating_chvrs_nr;
			}
			else {
				if (mpaaRating.trim().equals("NR")) { resId = R.drawable.rating_chvrs_nr; }
				else if (mpaaRating.trim().equals("PG")) { resId = R.drawable.rating_chvrs_pg; }
				else if (mpaaRating.trim().equals("18A")) { resId = R.drawable.rating_chvrs_18a; }
				else if (mpaaRating.trim().equals("14A")) { resId = R.drawable.rating_chvrs_14a; }
				else if (mpaaRating.trim().equals("R")) { resId = R.drawable.rating_chvrs_r; }
				else if (mpaaRating.trim().equals("C")) { resId = R.drawable.rating_chvrs_c; }
				else if (mpaaRating.trim().equals("C8")) { resId = R.drawable.rating_chvrs_c8; }
				else if (mpaaRating.trim().equals("TVG")) { resId = R.drawable.rating_chvrs_tvg; }
				else if (mpaaRating.trim().equals("TVPG")) { resId = R.drawable.rating_chvrs_tvpg; }
				else if (mpaaRating.trim().equals("14+")) { resId=R.drawable.rating_chvrs_14plus;}
				else if (mpaaRating.trim().equals("18+")) { resId=R.drawable.rating_chvrs_18plus;}
				else { resId = 0; }
				
			}
		}
		else if (rating.equals("BBFCRating"))
			{
			// Here null, blank and unrecognised codes all fall back to the MPAA NR icon.
			if (mpaaRating == null || mpaaRating.trim().equals("")){
				resId = R.drawable.rating_mpaa_nr;
			}else if(mpaaRating.trim().equals("EU") || mpaaRating.trim().equals("E U") || mpaaRating.trim().equals("E_U") || mpaaRating.trim().equals("U")){
				resId = R.drawable.rating_bbfc_u;
			} else if (mpaaRating.trim().equals("EPG") || mpaaRating.trim().equals("E PG") || mpaaRating.trim().equals("E_PG") || mpaaRating.trim().equals("PG")) { 
				resId = R.drawable.rating_bbfc_pg; 
			} else if (mpaaRating.trim().equals("E12A") || mpaaRating.trim().equals("E 12A") || mpaaRating.trim().equals("E_12A") || mpaaRating.trim().equals("12A")) { 
				resId = R.drawable.rating_bbfc_12a; 
			} else if (mpaaRating.trim().equals("E12") || mpaaRating.trim().equals("E 12") || mpaaRating.trim().equals("E_12") || mpaaRating.trim().equals("12")) { 
				resId = R.drawable.rating_bbfc_12;
			} else if (mpaaRating.trim().equals("E15") || mpaaRating.trim().equals("E 15") || mpaaRating.trim().equals("E_15") || mpaaRating.trim().equals("15")) { 
				resId = R.drawable.rating_bbfc_15; 
			} else if (mpaaRating.trim().equals("E18") || mpaaRating.trim().equals("E 18") || mpaaRating.trim().equals("E_18") || mpaaRating.trim().equals("18")) { 
				resId = R.drawable.rating_bbfc_18; 
			} else if (mpaaRating.trim().equals("ER18") || mpaaRating.trim().equals("E R18") || mpaaRating.trim().equals("E_R18") || mpaaRating.trim().equals("R18")) { 
				resId = R.drawable.rating_bbfc_r18;
			} else {
				resId = R.drawable.rating_mpaa_nr;
			}
		}
		else{resId=0;}
		return resId;
	}
}
