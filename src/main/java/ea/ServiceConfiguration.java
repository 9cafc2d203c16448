/*
 * Per-service settings; the one flag turns off the security feature when true.
 */
package ea;

public class ServiceConfiguration {
    public boolean disableSecurityFeature;
}
