package no.syvelor.client.requests.errors;

/**
 * A failing HTTP status, with the reason phrase and the status code.
 */
public class ResponseClientError extends ClientError {
    private final int statusCode;

    public ResponseClientError(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return String.format("ResponseClientError(%s,%s)", statusCode, getMessage());
    }
}
