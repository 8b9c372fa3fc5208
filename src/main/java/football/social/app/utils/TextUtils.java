package football.social.app.utils;

public class TextUtils {

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isNullOrEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
