/*
 * Private static settings for verification: a URL, a version number and the text encoding. It also
 * holds key names and the two preference file names that WKPENController.cleanVerification clears.
 */
package calnelin.weike.verify;

public final class VerifyConfig {
    private static String VERIFY_URL = "https://api.penvendor.example/api/verify";
    private static int flag = 0;
    private static int VERSION_CODE = 1;

    private static String CHARSET_NAME = "utf-8";
    private static String FILTER_PREFS_NAME = "WKFilter";
    private static String AUTHORIZATION_PREFS_NAME = "WKAuthorization";
    private static String UUID_KEY = "uuid";
    private static String DATA_KEY = "data";
}
