package football.social.app;

import android.app.Application;

import com.parse.Parse;

import football.social.app.utils.WebServiceConstants;

/**
 * Initialises Parse once per process, for the screens' ParseAnalytics events.
 */
public class FootballSocialApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(this, WebServiceConstants.PARSE_APPID, WebServiceConstants.PARSE_KEY);
    }
}
