/*
 * Table of API endpoint strings. The list, category and search URLs end in a query parameter to
 * which callers append a value, for example getLatestToneURL + 30 ends in offset=30.
 */
package com.xyz.rtmobi.utils;

public class Config
{
    /**
     * Taken from the rtmobi.api system property when it is set. The URLs below are concatenated
     * once at class initialization, so reassigning BaseURL later does not change them.
     */
    public static String BaseURL = System.getProperty("rtmobi.api", "https://www.audioclips.example/api/v1/");
    /**
     * Used as the preferences name when Functions.getPreferences opens SecurePreferences.
     */
    public static String getPrefName = "ringtoneshome";

    public static String getBestToneURL = BaseURL+"ringtones?limit=30&order=total_downloads&dir=DESC&offset=";
    public static String getLatestToneURL = BaseURL+"ringtones?limit=30&order=id&dir=DESC&offset=";
    public static String getPopularToneURL = BaseURL+"ringtones?limit=30&order=total_views&dir=DESC&offset=";

    public static String getCategoryURL = BaseURL+"categories";
    public static String getToneByCategoryURL = BaseURL+"ringtones?limit=30&order=total_downloads&dir=DESC&category_id=";

    public static String getSearchToneURL = BaseURL+"search?limit=30&offset=";

}
