package no.syvelor.client.requests.errors;

/**
 * A response body that is not JSON, or that does not decode into the expected model.
 */
public class ParseClientError extends ClientError {
    public ParseClientError(String message) {
        super(message);
    }
}
