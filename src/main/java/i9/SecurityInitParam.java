/*
 * Immutable holder for the five values the security library is initialized with, set once in the
 * constructor and read through same-named accessors.
 */
package i9;

/**
 * What the security library is initialized with.
 */
public class SecurityInitParam {
    private final String appName;
    private final String appId;
    private final String workspaceId;
    private final String bizCode;
    /**
     * Stored as given: the constructor checks no field for null or empty, so an empty value
     * reaches whoever reads it.
     */
    private final String secret;

    public SecurityInitParam(String appName, String appId, String workspaceId, String bizCode, String secret) {
        this.appName = appName;
        this.appId = appId;
        this.workspaceId = workspaceId;
        this.bizCode = bizCode;
        this.secret = secret;
    }

    public String appName() {
        return appName;
    }

    public String appId() {
        return appId;
    }

    public String workspaceId() {
        return workspaceId;
    }

    public String bizCode() {
        return bizCode;
    }

    public String secret() {
        return secret;
    }
}
