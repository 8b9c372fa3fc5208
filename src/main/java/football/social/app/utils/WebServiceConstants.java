/*
 * Collects the server endpoint names and service keys as shared constants; the endpoints are
 * relative script names, while YT_SEARCH_URL is a full address that URLParser copies into its own
 * field, which can be changed at run time.
 */
package football.social.app.utils;

/**
 * Constants related to the webservice
 */
public interface WebServiceConstants {

    public static final String BUGSENSE_KEY = "YOUR_BUGSENSE_KEY";

    // PARSE KEYS
    public static final String PARSE_APPID = "YOUR_PARSE_APP_ID";
    public static final String PARSE_KEY = "YOUR_PARSE_CLIENT_KEY";

    /**
     * URLParser writes "cheers.php", "feed.php" and "toggle-follow-group.php" as its own literals
     * instead of reading KICK_URL, FEED_URL and GROUP_TOGGLE_URL, so changing one of these values
     * leaves URLParser's built links unchanged.
     */
    public static final String KICK_URL = "cheers.php";
    public static final String FEED_URL = "feed.php";
    public static final String TWITTER_FEED = "twitter_api.php";
    public static final String NEW_POST_URL = "post.php";
    public static final String LOGIN_URL = "login.php";
    public static final String SIGN_UP_URL = "register.php";
    public static final String GROUP_TOGGLE_URL = "toggle-follow-group.php";
    public static final String NEWS_URL = "news.php";
    public static final String COMMENT_URL = "comment.php";

    public static final String GROUP_ALL_URL = "groups-all.php";
    public static final String GROUP_OWN_FOLLOWING__URL = "group-own-follwing.php";
    public static final String ADD_GROUP_URL = "add-group.php";

    public static final String FORGOT_PWD_URL = "forgotpwd.php";
    public static final String CHANGE_PWD_URL = "change-password.php";

    public static final String FB_AUTH_URL = "fb-auth.php";

    //yt search url
    public static final String YT_SEARCH_URL = "https://www.googleapis.com/youtube/v3/search";

    //AD UNIT KEYS and IDs
    public static final String AD_UNIT_NAME = "fs1_banner";
    public static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";

    public static final String ALL_TEAMS_URL = "teams.php";
}
