package no.syvelor.client.requests.errors;

/**
 * An exception on the way, such as an IOException from the connection.
 */
public class ThrowableClientError extends ClientError {
    public final Throwable throwable;

    public ThrowableClientError(String message, Throwable throwable) {
        super(message);
        this.throwable = throwable;
    }

    public static ThrowableClientError fromThrowable(Throwable throwable) {
        return new ThrowableClientError(throwable.getMessage(), throwable);
    }
}
