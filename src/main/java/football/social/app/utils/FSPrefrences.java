/*
 * Reads and writes the session cookie and the stored user's id, email, name, image and Facebook
 * flag in one private SharedPreferences file named by PREF_NAME. Every typed accessor goes through
 * the generic getters and setters, each of which reopens the file through getSharedPrefrence.
 * NetworkManager saves the cookie from Set-Cookie responses and, like MultipartRequest, reads it
 * back for requests.
 */
package football.social.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class FSPrefrences {

    public static final String KEY_SESSION_COOKIE = "session_cookie";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_EMAIL = "user_email";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_USER_IMG = "user_img";
    public static final String KEY_FROM_FB = "from_fb";

    /**
     * Renaming this file name leaves earlier stored values behind in the old file.
     */
    public static final String PREF_NAME = "fs_pref";

    public static SharedPreferences getSharedPrefrence(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void setSessionCookie(Context context, String cookie) {
        setString(context, KEY_SESSION_COOKIE, cookie);
    }

    public static String getSessionCookie(Context context) {
        return getString(context, KEY_SESSION_COOKIE);
    }

    public static String getString(Context context, String key) {
        // Returns null for a key never written.
        return getSharedPrefrence(context).getString(key, null);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // commit writes synchronously on the calling thread, and its success result is not passed
        // back to the caller.
        getSharedPrefrence(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // An unset flag reads as false.
        return getSharedPrefrence(context).getBoolean(key, false);
    }

    public static void setString(Context context, String key, String value) {
        getSharedPrefrence(context).edit().putString(key, value).commit();
    }

    public static void setLong(Context context, String key, long value) {
        getSharedPrefrence(context).edit().putLong(key, value).commit();
    }

    public static long getLong(Context context, String key) {
        // An unset long reads as 0, so getUserId cannot tell user 0 apart from no stored user.
        return getSharedPrefrence(context).getLong(key, 0);
    }

    public static void setUserId(Context context, long id) {
        setLong(context, KEY_USER_ID, id);
    }

    public static long getUserId(Context context) {
        return getLong(context, KEY_USER_ID);
    }


    public static void setUserEmail(Context context, String value) {
        setString(context, KEY_USER_EMAIL, value);
    }

    public static String getUserEmail(Context context) {
        return getString(context, KEY_USER_EMAIL);
    }

    public static String getUserName(Context context) {
        return getString(context, KEY_USER_NAME);
    }

    public static void setUserName(Context context, String username) {
        setString(context, KEY_USER_NAME, username);
    }

    public static String getUserImg(Context context) {
        return getString(context, KEY_USER_IMG);
    }

    /**
     * Stores its argument under KEY_USER_IMG, which getUserImg reads back.
     */
    public static void setUserImg(Context context, String username) {
        setString(context, KEY_USER_IMG, username);
    }


    public static void setIsFBUser(Context context, boolean isFBUser) {
        setBoolean(context, KEY_FROM_FB, isFBUser);
    }

    public static boolean getIsFBUser(Context context) {
        return getBoolean(context, KEY_FROM_FB);

    }

}
