/*
 * Public mutable holder for the security init parameters; the field starts null.
 */
package o9;

import i9.SecurityInitParam;

public class SdkMetaData {
    public SecurityInitParam security;
}
