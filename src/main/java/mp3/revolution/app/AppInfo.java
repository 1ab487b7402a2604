package mp3.revolution.app;

/**
 * The app's name and version code, filled in by MainActivity at start.
 */
public class AppInfo {
    /**
     * appVersion stays 0 when MainActivity cannot read the package info.
     */
    public static String appName;
    public static int appVersion;
}
