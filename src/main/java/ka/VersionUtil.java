/*
 * Checks a version string against a regular expression taken from config.
 */
package ka;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class VersionUtil {

    /**
     * True when the whole version matches the pattern as a regular expression; false for a null
     * version or a pattern that does not compile.
     */
    public static boolean isVersionMatch(String version, String pattern) {
        if (version == null) {
            return false;
        }
        try {
            // Pattern.matches needs the whole version to match, so "2\..*" accepts 2.4.0 but not
            // 12.4.0.
            return Pattern.matches(pattern, version);
        } catch (PatternSyntaxException e) {
            return false;
        }
    }
}
