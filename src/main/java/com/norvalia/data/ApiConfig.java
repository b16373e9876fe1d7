/*
 * Keeps process-wide settings in static fields, so the setters write them once and any code can
 * read them without an instance. Until a setter runs, the strings are empty and the ints are zero.
 * Several getters are aliases: six of them return the app name and two return the app icon.
 */
package com.norvalia.data;

/**
 * App-wide settings given once at start (LoginActivity): web-service base URL, app name (also the
 * storage folder), app icon and version.
 */
public class ApiConfig {

    private static String serviceUrl = "";
    private static String appName = "";
    private static int appIcon = 0;
    private static String version = "";
    private static int appCode = 0;
    private static String serviceId = "";
    private static String serviceKey = "";

    /**
     * The base URL is stored exactly as given; getBaseUrl adds no separator and does no check.
     */
    public static void setServiceUrl(String url) { serviceUrl = url; }
    public static String getBaseUrl() { return serviceUrl; }

    public static void setAppName(String name) { appName = name; }
    public static String getAppName() { return appName; }
    public static String getAppTitle() { return appName; }
    public static String getTitle() { return appName; }
    public static String getDialogTitle() { return appName; }
    /**
     * The folder names and the titles all share the app name, so a new name also changes what
     * getFolderName and getAppFolder return.
     */
    public static String getFolderName() { return appName; }
    public static String getAppFolder() { return appName; }

    public static void setAppIcon(int icon) { appIcon = icon; }
    public static int getAppIcon() { return appIcon; }
    public static int getDialogIcon() { return appIcon; }

    public static void setVersion(String value) { version = value; }
    public static String getVersion() { return version; }

    public static void setAppCode(int code) { appCode = code; }
    public static void setServiceId(String id) { serviceId = id; }
    public static void setServiceKey(String key) { serviceKey = key; }

    // prefix of the money-transfer SharedPreferences keys
    public static String getPrefix() { return "NTD"; }
}
