package no.syvelor.client.requests.errors;

/**
 * The Left side of every requester call: what went wrong, as a message.
 */
public abstract class ClientError {
    private final String message;

    protected ClientError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return String.format("%s(%s)", getClass().getSimpleName(), message);
    }
}
