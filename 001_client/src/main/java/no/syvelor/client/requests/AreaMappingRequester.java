/*
 * Wraps the REST calls for a user's area mappings: each call builds a URL under
 * users/<id>/area_mappings and hands it to the shared GET and PUT helpers of HttpUtility. The user
 * id comes from a supplier on each call, so a failed lookup short-circuits as a Left and no
 * request is sent. Per-provider calls add the provider's code from AreaMapping.Provider.ISO as one
 * more path segment.
 */
package no.syvelor.client.requests;

import io.vavr.collection.List;
import io.vavr.control.Either;

import java.util.function.Supplier;

import net.hamnaberg.json.codec.Codecs;

import no.syvelor.client.model.AreaMapping;
import no.syvelor.client.requests.errors.ClientError;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class AreaMappingRequester extends HttpUtility {

    private final OkHttpClient httpClient;
    private final HttpUrl baseUrl;
    /**
     * Called anew for every request, so each call picks up the current user id or the current
     * lookup error.
     */
    private final Supplier<Either<ClientError, Integer>> userId;

    public AreaMappingRequester(OkHttpClient httpClient, HttpUrl baseUrl, Supplier<Either<ClientError, Integer>> userId) {
        this.httpClient = httpClient;
        this.baseUrl = baseUrl;
        this.userId = userId;
    }

    /**
     * Maps only the Right side, so for user 42 this yields base/users/42/area_mappings, while a
     * Left from the supplier passes through unchanged.
     */
    private Either<ClientError, HttpUrl> url() {
        return userId.get()
                .map(uid -> baseUrl.newBuilder()
                        .addPathSegments("users/" + uid)
                        .addPathSegment("area_mappings")
                        .build());
    }

    @Override
    protected OkHttpClient getHttpClient() {
        return httpClient;
    }

    public Either<ClientError, List<AreaMapping>> getAll() {
        return getRequest(url(), Codecs.listCodec(AreaMapping.CODEC));
    }

    public Either<ClientError, List<AreaMapping>> getAllForProvider(AreaMapping.Provider provider) {
        // The value from Provider.ISO.get is turned into a path segment by its toString in
        // resourceWithSegments.
        return getRequest(resourceWithSegments(url(), AreaMapping.Provider.ISO.get(provider)), Codecs.listCodec(AreaMapping.CODEC));
    }

    public Either<ClientError, List<AreaMapping>> updateForProvider(List<AreaMapping> mappings, AreaMapping.Provider provider) {
        // Sends the list as a JSON array with PUT and decodes the response body as a list with the
        // same codec.
        return putRequest(resourceWithSegments(url(), AreaMapping.Provider.ISO.get(provider)), mappings, Codecs.listCodec(AreaMapping.CODEC), Codecs.listCodec(AreaMapping.CODEC));
    }
}
