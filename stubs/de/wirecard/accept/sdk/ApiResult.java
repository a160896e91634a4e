/*
 * Stand-in for the Wirecard Accept SDK (de.wirecard.accept), which no package registry here
 * serves. The terminal and its card-processing service are not rebuilt: this keeps the session,
 * the payment in progress and the terminal's payment list in memory, and the terminal answers what
 * its caller set.
 */
package de.wirecard.accept.sdk;

public class ApiResult {
    private final boolean success;
    private final String message;

    public ApiResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
