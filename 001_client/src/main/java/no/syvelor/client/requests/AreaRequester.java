package no.syvelor.client.requests;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Requester for Areas. SyvelorApiClient creates it; it has no endpoints yet.
 */
public class AreaRequester extends HttpUtility {
    private final OkHttpClient httpClient;
    private final HttpUrl baseUrl;

    public AreaRequester(OkHttpClient httpClient, HttpUrl baseUrl) {
        this.httpClient = httpClient;
        this.baseUrl = baseUrl;
    }

    @Override
    protected OkHttpClient getHttpClient() {
        return httpClient;
    }
}
