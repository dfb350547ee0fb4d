package no.syvelor.client.requests;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Requester for common vessel information. SyvelorApiClient creates it; it has no endpoints yet.
 */
public class VesselCommonRequester extends HttpUtility {
    private final OkHttpClient httpClient;
    private final HttpUrl baseUrl;

    public VesselCommonRequester(OkHttpClient httpClient, HttpUrl baseUrl) {
        this.httpClient = httpClient;
        this.baseUrl = baseUrl;
    }

    @Override
    protected OkHttpClient getHttpClient() {
        return httpClient;
    }
}
