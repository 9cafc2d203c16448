/*
 * Tells whether a platform string names Android, ignoring case; null gives false.
 */
package ka;

public class PlatformUtil {

    public static boolean isAndroid(String platform) {
        return "android".equalsIgnoreCase(platform);
    }
}
