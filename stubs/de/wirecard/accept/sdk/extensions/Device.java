/*
 * Stand-in for the Wirecard Accept SDK (de.wirecard.accept), which no package registry here
 * serves. The terminal and its card-processing service are not rebuilt: this keeps the session,
 * the payment in progress and the terminal's payment list in memory, and the terminal answers what
 * its caller set.
 */
package de.wirecard.accept.sdk.extensions;

import java.io.Serializable;

/** A paired terminal. Its display name ends with its serial number after a dash. */
public class Device implements Serializable {
    public final String displayName;
    public String firmwareVersion;

    public Device(String displayName, String firmwareVersion) {
        this.displayName = displayName;
        this.firmwareVersion = firmwareVersion;
    }
}
