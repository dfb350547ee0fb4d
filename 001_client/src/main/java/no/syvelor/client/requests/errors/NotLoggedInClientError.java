package no.syvelor.client.requests.errors;

/**
 * The state before a login has succeeded; calls that need the user id return it without sending a
 * request.
 */
public class NotLoggedInClientError extends ClientError {
    public NotLoggedInClientError() {
        super("Not logged in");
    }
}
