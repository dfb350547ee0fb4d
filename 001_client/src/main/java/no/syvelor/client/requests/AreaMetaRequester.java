/*
 * Holds the HTTP client, the base URL and a source of the logged-in user id for area metadata
 * requests. Its only method returns the client, for HttpUtility.
 */
package no.syvelor.client.requests;

import io.vavr.control.Either;

import java.util.function.Supplier;

import no.syvelor.client.requests.errors.ClientError;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Requester for Area metadata. Uses User ID. SyvelorApiClient creates it; it has no endpoints yet.
 */
public class AreaMetaRequester extends HttpUtility {
    private final OkHttpClient httpClient;
    private final HttpUrl baseUrl;
    /**
     * A Supplier, so each use reads the current login state rather than the state at construction;
     * its Left is a ClientError.
     */
    private final Supplier<Either<ClientError, Integer>> userId;

    public AreaMetaRequester(OkHttpClient httpClient, HttpUrl baseUrl, Supplier<Either<ClientError, Integer>> userId) {
        this.httpClient = httpClient;
        this.baseUrl = baseUrl;
        this.userId = userId;
    }

    /**
     * Implements HttpUtility's client hook with the client passed to the constructor.
     */
    @Override
    protected OkHttpClient getHttpClient() {
        return httpClient;
    }
}
