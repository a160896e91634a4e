/*
 * Stand-in for the Wirecard Accept SDK (de.wirecard.accept), which no package registry here
 * serves. The terminal and its card-processing service are not rebuilt: this keeps the session,
 * the payment in progress and the terminal's payment list in memory, and the terminal answers what
 * its caller set.
 */
package de.wirecard.accept.sdk.backend;

public class AcceptBackendService {

    public static class Response {
        private final Object body;
        private final String error;

        public Response(Object body, String error) {
            this.body = body;
            this.error = error;
        }

        public boolean hasError() {
            return error != null;
        }

        public Object getBody() {
            return body;
        }
    }
}
