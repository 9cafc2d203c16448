/*
 * Reports the disable flag, treating a null configuration as not disabled.
 */
package n8;

import ea.ServiceConfiguration;

public class SecurityFeatureSwitch {

    public static boolean isSecurityDisabled(ServiceConfiguration configuration) {
        return configuration != null && configuration.disableSecurityFeature;
    }
}
