package n8;

import android.content.Context;

import p9.RiskLogger;

import u8.ThreadUtil;

/**
 * Loads the security library off the caller's thread and remembers whether it is there.
 */
public class SecurityLoader {
    private static final String TAG = "SecurityLoader";
    private static final String ENTRY_CLASS = "com.alipay.alipaysecuritysdk.face.APSecuritySdk";
    private static volatile boolean securityLoaded = false;

    public interface Listener {
        void onLoad();
    }

    public static void securityInit(final Context context, final Listener listener) {
        ThreadUtil.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    Class.forName(ENTRY_CLASS);
                } catch (ClassNotFoundException e) {
                    RiskLogger.error(TAG + "#securityInit", e);
                    return;
                }
                securityLoaded = true;
                listener.onLoad();
            }
        });
    }

    public static boolean isSecurityLoaded() {
        return securityLoaded;
    }
}
