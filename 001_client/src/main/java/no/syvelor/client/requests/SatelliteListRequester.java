/*
 * Reads and replaces the list of integer ids stored under users/{id}/sat_vessel_lists for the user
 * the supplier names; the supplier is asked again each time a URL is built.
 */
package no.syvelor.client.requests;

import io.vavr.collection.List;
import io.vavr.control.Either;

import java.util.function.Supplier;

import net.hamnaberg.json.codec.Codecs;

import no.syvelor.client.requests.errors.ClientError;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Requester for user's Satellite lists. Uses User ID.
 */
public class SatelliteListRequester extends HttpUtility {
    private final OkHttpClient httpClient;
    private final HttpUrl baseUrl;
    private final Supplier<Either<ClientError, Integer>> userId;

    public SatelliteListRequester(OkHttpClient httpClient,
                                  HttpUrl baseUrl,
                                  Supplier<Either<ClientError, Integer>> userId) {
        this.httpClient = httpClient;
        this.baseUrl = baseUrl;
        this.userId = userId;
    }

    private Either<ClientError, HttpUrl> url() {
        // uid 7 gives base/users/7/sat_vessel_lists; a Left from the supplier leaves the URL a
        // Left.
        return userId.get()
            .map((uid) -> baseUrl.newBuilder()
                .addPathSegments("users/" + uid)
                .addPathSegment("sat_vessel_lists")
                .build());
    }

    @Override
    protected OkHttpClient getHttpClient() {
        return httpClient;
    }

    public Either<ClientError, List<Integer>> getVesselListIds() {
        return getRequest(url(), Codecs.listCodec(Codecs.CInt));
    }

    public Either<ClientError, List<Integer>> updateVesselListIds(List<Integer> vesselListIds) {
        // The ids are encoded as a JSON integer list for the PUT, and the response is decoded with
        // the same list codec, so the caller gets back the ids the server returns rather than a
        // Boolean.
        return putRequest(url(), vesselListIds, Codecs.listCodec(Codecs.CInt), Codecs.listCodec(Codecs.CInt));
    }
}
