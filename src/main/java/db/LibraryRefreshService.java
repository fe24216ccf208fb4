/*
 * Refreshes the user's library and parental control settings in an IntentService and broadcasts
 * the outcome within the app. startRefresh queues an intent, and onHandleIntent runs the refresh
 * and broadcasts REFRESH_RESULT under the same action string, 0 on success and 1 otherwise. The
 * parental control settings are stored in the default shared preferences first. Then the whole
 * library is fetched and saved through LibraryService, and cached purchases the server no longer
 * lists are removed, as are expired movies. REFRESH_STATE is 1 while a refresh runs, so other code
 * can poll isRunning.
 */
package db;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import api.Api;
import api.DataTypes;
import api.OrbitManager;

import application.CinemaNowApp;

import java.io.IOException;
import java.util.ArrayList;

import utilities.CommonUtility;
import utilities.Config;
import utilities.Internet;

public class LibraryRefreshService extends IntentService {
    /**
     * Set to 1 at the start of refreshLibraryAndParentalControls and back to 0 before each of its
     * returns.
     */
    public static int REFRESH_STATE = 0;

    public static void startRefresh(Context context) {
        Intent msgIntent = new Intent(context, LibraryRefreshService.class);
        // The action is only a label: onHandleIntent ignores it and reuses the string for the
        // result broadcast.
        msgIntent.setAction("db.LibraryRefreshService.RefreshLibrary");
        context.startService(msgIntent);
    }

    public LibraryRefreshService() {
        super("LibraryRefreshService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService handles intents one at a time on its worker thread, so repeated
        // startRefresh calls run back to back.
        if (intent != null) {
            int refreshResult = refreshLibraryAndParentalControls();
            // 1 means offline, a null library, a non-zero response code or an exception in the
            // library step.
            Intent broadcastMessageIntent = new Intent("db.LibraryRefreshService.RefreshLibrary").putExtra("REFRESH_RESULT", refreshResult);
            LocalBroadcastManager
                    .getInstance(this)
                    .sendBroadcast(broadcastMessageIntent);
        }
    }

    private int refreshLibraryAndParentalControls() {
        REFRESH_STATE = 1;

        if (Internet.connected(CinemaNowApp.getInstatnce())) {
            try {
                //获取家长控制（Parental Control）
                DataTypes.NameAndValue nv = new DataTypes.NameAndValue();
                // The request carries a single customdata pair with an empty value.
                nv.KeyName = "customdata";
                nv.KeyValue = "";
                Api.AuthorizeUser au = OrbitManager.newApi().getAuthorizeUser();
                DataTypes.ParentalControlResponse parentalControl = au.getParentalControl(new DataTypes.NameAndValue[]{nv});

                // Preferences change only on ResponseCode 0; otherwise earlier values stay, and
                // exceptions here are printed without stopping the library step.
                if (parentalControl != null && parentalControl.ResponseCode == 0) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CinemaNowApp.getInstatnce());
                    //从sharedpreferences文件中检索值的接口。在对这些数据编辑前，你必须使用edit()来获取一个实例。
                    SharedPreferences.Editor editor = preferences.edit();
                    /**
                     * 设置Key中的boolean数据为parentalControl.RequirePin,
                     * 以KV的形式存储。
                     */
                    editor.putBoolean("ParentalControls_pincode_needed", parentalControl.RequirePin);
                    //通过一个list获取评分
                    String ParentalControl_ratingList = CommonUtility.translateRatingList(parentalControl.RatingsList);
                    //设置key值为RatingList的函数。
                    editor.putString("RatingList", ParentalControl_ratingList);
                    editor.commit();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Do library refresh
                Api.Library lib = OrbitManager.newApi().getLibrary();//用户库
                ArrayList<Integer> allPassIds = new ArrayList<Integer>();
                ArrayList<Integer> cachePassIds = LibraryService.getInstance().getCachePassIds();
                allPassIds = cachePassIds;
                REFRESH_STATE = 1;
                // Indices 1 through Integer.MAX_VALUE with the All, any and none filters request
                // the whole library, sorted by purchase.
                DataTypes.UserLibraryListExt userLibraryList = lib.getUserLibraryExtByOptions(StartIndex_default, EndIndex_default, DataTypes.WishListWheelOption.All, DataTypes.PurchaseTypeFilter.any, DataTypes.ProfileFilter.none, DataTypes.BrowseListSort.purchase);

                if (userLibraryList != null && userLibraryList.ResponseCode == 0) {
                    //将扩展的用户库保存到Cache
                    LibraryService.getInstance().saveLibrary(userLibraryList);

                    // What is left are the cached pass IDs that the server no longer returns.
                    allPassIds = RemoveFromAllPassIds(allPassIds, userLibraryList);

                    // LastUpdateLibraryTimeUTC
                    String lastUpdateLibraryTimeUTC = lib.getLastLibraryUpdateTimeUTC();
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(CinemaNowApp.getInstatnce());
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("LastUpdateLibraryTimeUTC", lastUpdateLibraryTimeUTC);
                    editor.commit();

                    //要删除Movie
                    if (allPassIds.size() > 0) {
                        LibraryService.getInstance().removeBuyItemsFromCache(allPassIds);
                    }

                    // Expired movies are pruned with Config.REMOVE_EXPIRED_MOVIE_TIME only after a
                    // successful sync.
                    LibraryService.getInstance().removeExpiredMoive(Config.REMOVE_EXPIRED_MOVIE_TIME);

                    REFRESH_STATE = 0;

                    return 0;
                } else {
                    REFRESH_STATE = 0;
                    return 1;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            REFRESH_STATE = 0;
            return 1;
        } else {
            REFRESH_STATE = 0;
            return 1;
        }
    }

    // 移除AllPassIds，通过比较
    private ArrayList<Integer> RemoveFromAllPassIds(ArrayList<Integer> cachePassIds, DataTypes.UserLibraryListExt userLibraryList) {
        // IDs are removed in place from the list passed in, and that same list is returned.
        ArrayList<Integer> allPassIds = cachePassIds;
        Integer thispassid;

        for (int i = 0; i < userLibraryList.Items.length; i++) {
            thispassid = userLibraryList.Items[i].PassID;
            // thispassid is an Integer, so remove deletes by value, not by index: cache [10, 20,
            // 30] with item 10 and bundle 30 leaves [20].
            if (allPassIds.contains(thispassid)) {
                allPassIds.remove(thispassid);
            }
        }

        // Null or empty bundles mean only Items are matched.
        if (userLibraryList.PurchasedBundles != null && userLibraryList.PurchasedBundles.length > 0)
            for (int b = 0; userLibraryList.PurchasedBundles.length > b; b++) {
                thispassid = userLibraryList.PurchasedBundles[b].PassID;
                if (allPassIds.contains(thispassid)) {
                    allPassIds.remove(thispassid);
                }
            }
        return allPassIds;
    }

    //程序运行
    public static boolean isRunning() {
        return REFRESH_STATE == 1;
    }

    /**
     * Start and end indices passed to getUserLibraryExtByOptions.
     */
    private static final int StartIndex_default = 1;
    private static final int EndIndex_default = Integer.MAX_VALUE;
}
