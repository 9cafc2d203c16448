/*
 * Runs the library check on the thread pool, sets a process-wide flag when it passes and then
 * notifies the listener. A failed check leaves the flag as it was and never calls the listener,
 * and securityInit returns before the check runs.
 */
package n8;

import android.content.Context;

import com.alipay.ams.component.framework.foundation.service.security.SecurityServiceInternal;

import u8.ThreadUtil;

/**
 * Loads the security library off the caller's thread and remembers whether it is there.
 */
public class SecurityLoader {
    /**
     * Volatile so a reader on another thread sees the pool thread's write; nothing here ever sets
     * it back to false.
     */
    private static volatile boolean securityLoaded = false;

    public interface Listener {
        void onLoad();
    }

    public static void securityInit(Context context, final Listener listener) {
        ThreadUtil.runAsync(new Runnable() {
            @Override
            public void run() {
                // loads the library's entry class, and logs when it is missing
                if (SecurityServiceInternal.checkSecuritySDKIntegration(null)) {
                    // Set before onLoad, so the listener already sees isSecurityLoaded as true.
                    securityLoaded = true;
                    listener.onLoad();
                }
            }
        });
    }

    public static boolean isSecurityLoaded() {
        return securityLoaded;
    }
}
