package no.syvelor.client.requests;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Requester for Area groups. SyvelorApiClient creates it; it has no endpoints yet.
 */
public class AreaGroupRequester extends HttpUtility {
    private final OkHttpClient httpClient;
    private final HttpUrl baseUrl;

    public AreaGroupRequester(OkHttpClient httpClient, HttpUrl baseUrl) {
        this.httpClient = httpClient;
        this.baseUrl = baseUrl;
    }

    @Override
    protected OkHttpClient getHttpClient() {
        return httpClient;
    }
}
