package football.social.app.utils;

public class URLParser {

	/**
	 * Where the YouTube search goes; a setting, so a run can point it at another host.
	 */
	public static String YT_SEARCH_URL = WebServiceConstants.YT_SEARCH_URL;

	/**
	 * Path only, no host; page goes in unchecked, so zero or negative values reach the server.
	 */
	public static String parseFeedURL(int page){
		return "feed.php"+ String.format("?page=%d", page);
	}

	public static String parseKickURL(int post_id, int post_owner){
		return "cheers.php"+ String.format("?post_id=%d&post_owner=%d", post_id, post_owner);
	}

	public static String parseFollowURL(int group_id){
		return "toggle-follow-group.php"+ String.format("?group_id=%d", group_id);
	}

	/**
	 * Absolute URL; each search returns at most ten items.
	 */
	public static String parseYoutubeSearchURL(String channelID, String currentApiKey, String aPart){
		return YT_SEARCH_URL + String.format("?key=%s&channelId=%s&part=%s&referrers=app&maxResults=10", currentApiKey, channelID, aPart);
	}

}
