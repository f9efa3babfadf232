/*
 * Holds compile-time SDK settings: the SDK version, the host and its API endpoints, package and
 * file names, and the codes for where the floating bar is shown. Every field in an interface is
 * implicitly public static final, so all of these are constants.
 */
package com.belnedor.sdk.data;

public interface Config {

    public static final String SDKVERSION = "6.0";

    public static final String HOST = "gamehost.example";

    public static final String PUBLIC_KEY = "";

    public static final String HOST_NAME = "GAMEHOST";

    public static final String PRE_SDK = "GAMEHOST";

    /**
     * Ends with "&" so callers can append further query parameters. Its sdkversion value matches
     * SDKVERSION, so changing one means changing the other.
     */
    public static final String URL_MAIN = "http://api.gamehost.example/sdkapi.php?sdkversion=6.0&";
    public static final String WX_H5_URL = "http://gamehost.example";
    public static final String APP_KEY = "";
    public static final String MEDIATOR_SDK_APK_NAME = "MediatorSDK.apk";

    public static final String MEDIATOR_SDK_PACKAGE_NAME = "com.cy.sdk.youxi05";

    public static final String USERNAME_PREFIX = "";

    /**
     * Lacks the final keyword, but as an interface field it is still final and cannot be
     * reassigned.
     */
    public static int APPKEY = 123;

    public static final String TRACKING_SDK_KEY = "";

    public static final String QQ_CALLBACKURL = "http://api.gamehost.example/sdkapi.php";

    public static final String SINA_CALLBACKURL = "http://api.gamehost.example/sdkapi.php?sdkversion=6.0&";

    /**
     * These three codes are distinct ints, 0, 1 and 2, used to choose how the bar or button is
     * placed.
     */
    public static final int SHOW_BAR_LEFT = 0;

    public static final int SHOW_BAR_RIGHT = 1;

    public static final int SHOW_BTN = 2;
}
