/*
 * Holds app-wide constants as static finals: the app name and log tag, push topic names, site,
 * cookie and API base URLs, and integer codes for a sub-activity, an ending interval, tracking and
 * network state.
 */
package kr.co.calnevik.mobile;

public class Config
{
    static final public String AppName                      = "홍카페";

    //App Spec
    static final public String AppDebugTag = "CalnevikDebug";
    static final public String SiteCode = "calnevik";

    //PUSH TOPIC
    static final public String Topic = "android";
    static final public String UnTopic = "topicLiveAndroid";

    //API URL
    static public final String APIUrl = "https://www.app-site.example/";

    //Live URL
    static final public String FirstUrl = "https://www.app-site.example/";
    /**
     * ConnectUrl is FirstUrl with a devicerole=android query appended.
     */
    static final public String ConnectUrl = "https://www.app-site.example/?devicerole=android";

    /**
     * Unlike the other site URLs, CookieUrl has no trailing slash.
     */
    static final public String CookieUrl = "https://www.app-site.example";

    //GAIA URL
    static final public String DEV_GAIA_URL = "https://app-gaia.dev-service.example/api/";
    static final public String GAIA_URL = "https://app-gaia.service.example/api/";

    //SubActivity Code
    static final public int CHAT_ACTIVITY                        = 100;

    //Other
    static final public int CLOSE_ENDING_INTERVAL               = 2000;

    static final public int TRACKING_INIT = 100000;
    static final public int TRACKING_CLOSE = 200000;

    /**
     * The three network codes hold distinct values, so callers can tell them apart.
     */
    public final static int NETWORK_WIFI = 20001;
    public final static int NETWORK_MOBILE = 20002;
    public final static int NETWORK_ERROR = 20009;
}
