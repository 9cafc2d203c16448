/*
 * Per-call request: a scene name and whether the call is a pre-init.
 */
package o9;

public class SecurityParam {
    public String actionScene;
    public boolean preInit;
}
