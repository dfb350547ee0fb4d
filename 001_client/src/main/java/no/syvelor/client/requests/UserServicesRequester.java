/*
 * Fetches the services of the user whose id the supplier returns, by passing the
 * users/{id}/services URL and a list codec to the inherited GET helper.
 */
package no.syvelor.client.requests;

import io.vavr.collection.List;
import io.vavr.control.Either;

import java.util.function.Supplier;

import net.hamnaberg.json.codec.Codecs;

import no.syvelor.client.model.Service;
import no.syvelor.client.requests.errors.ClientError;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class UserServicesRequester extends HttpUtility {
    private final OkHttpClient httpClient;
    private final HttpUrl baseUrl;
    private final Supplier<Either<ClientError, Integer>> userId;

    public UserServicesRequester(OkHttpClient httpClient,
                                 HttpUrl baseUrl,
                                 Supplier<Either<ClientError, Integer>> userId) {
        this.httpClient = httpClient;
        this.baseUrl = baseUrl;
        this.userId = userId;
    }

    private Either<ClientError, HttpUrl> url() {
        // The supplier is asked on each call; addPathSegments splits users/uid into two segments,
        // so uid 3 gives base/users/3/services.
        return userId.get()
            .map((uid) -> baseUrl
                .newBuilder()
                .addPathSegments("users/" + uid)
                .addPathSegment("services")
                .build());
    }

    @Override
    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public Either<ClientError, List<Service>> getServices() {
        return getRequest(url(), Codecs.listCodec(Service.CODEC));
    }
}
