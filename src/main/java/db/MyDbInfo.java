/*
 * Schema for the two tables MyDbHelper creates, kept as parallel arrays: TableNames[i] names a
 * table, and FieldNames[i][j] and FieldTypes[i][j] give the name and SQL type of its column j.
 */
package db;

public class MyDbInfo {

    /**
     * Order matters because onUpgrade alters TableNames[0], so movieCache must stay first.
     */
    private static String[] TableNames = {"movieCache", "UnfulfillableUVs"};

    /**
     * Each row must match its FieldTypes row in length, 53 columns for movieCache and 12 for
     * UnfulfillableUVs, because onCreate pairs them by index.
     */
    private static String[][] FieldNames = { //字段名
            {"_id", "ALID", "ContentID", "IsHD",
                    "IsPassUV", "LicenseDate", "TotalLicenses", "LicensesUsed",
                    "LicensesRemaining", "LicensesDelivered", "HasClosedCaption", "MinutesToExpire",
                    "PassID", "PurchaseDate", "PurchaseType", "PurchasedSkuID", 
                    "RightsTokenID", "SkuType", "TimeElapsed", "WatchStatus", 
                    "YourRating", "CanadianRating", "CriticScore", "EpisodeNumber", 
                    "FlixterRating", "Genres_id", "Genres", "HasHD", 
                    "MPAARating", "Runtime", "SeasonNumber", "Synopsys", 
                    "TVShowName", "TitleClassification", "UKRating", "UserRating", 
                    "BoxartPrefix", "Name", "TitleID", "ExpireTime", 
                    "IsPlayed", "HasPromo", "ReleaseYear", "IsTentpoleTitle", 
                    "DiscreteMediaRemaining", "UVMediaProfile", "HasUV", "StreamStartTimeSeconds",
                    "lastPlayTime", "expiredTimestamp", "rentalFirstWatchedOn", "IsBundle", "parentBundleTitleID"},
            {"_id", "FulfillmentManifestLoc", "FulfillmentWebLoc", "StreamWebLoc", 
                    "ALID", "ContentID", "OriginalTitle", "TitleDisplay19",
                    "Summary190", "Genre", "RunLength", "ArtReference"}};

    /**
     * Types line up by position; for example, Genres at index 26 is blob. The last three
     * movieCache types must match the columns onUpgrade adds.
     */
    private static String[][] FieldTypes = { //字段类型
            {"INTEGER PRIMARY KEY AUTOINCREMENT", "text", "text", "INTEGER",
                    "INTEGER", "text", "text", "text",
                    "text", "text", "text", "INTEGER",
                    "INTEGER", "text", "text", "INTEGER", 
                    "text", "text", "INTEGER", "text",
                    "text", "text", "INTEGER", "INTEGER", 
                    "INTEGER", "text", "blob", "INTEGER", 
                    "text", "INTEGER", "INTEGER", "text", 
                    "text", "text", "text", "INTEGER", 
                    "text", "text", "INTEGER", "INTEGER", 
                    "INTEGER", "text", "text", "INTEGER",
                    "INTEGER", "text", "INTEGER", "INTEGER", 
                    "text", "text", "text", "INTEGER", "INTEGER"},
            {"INTEGER PRIMARY KEY AUTOINCREMENT", "text", "text", "text", 
                    "text", "text", "text", "text",
                    "text", "text", "text", "text"}};

    /**
     * Returns the array itself, so a caller's change alters the schema MyDbHelper uses.
     */
    public static  String[] getTableNames() {
        return TableNames;
    }

    public static String[][] getFieldNames() {
        return FieldNames;
    }

    public static String[][] getFieldTypes() {
        return FieldTypes;
    }
}
