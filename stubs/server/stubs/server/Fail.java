// Stands in for the app's backend (not reachable here): the error answer its endpoints give.
package stubs.server;

/** Ends a request with a status and a JSON message. */
final class Fail extends RuntimeException {
    private static final long serialVersionUID = 1L;

    final int status;
    final Object body;

    Fail(int status, String message) {
        super(message);
        this.status = status;
        this.body = Json.obj("message", message, "code", status, "success", false);
    }

    Fail(int status, Object body) {
        super(String.valueOf(body));
        this.status = status;
        this.body = body;
    }
}
