/*
 * Lists, creates, updates and deletes the vessel lists of the user whose id the supplier returns,
 * all under users/{id}/vessel_lists. Every method resolves that URL first and hands the Either to
 * an inherited helper, and single lists are addressed through resourceWithIds with their id.
 */
package no.syvelor.client.requests;

import io.vavr.collection.List;
import io.vavr.control.Either;

import java.util.function.Supplier;

import net.hamnaberg.json.codec.Codecs;

import no.syvelor.client.model.VesselList;
import no.syvelor.client.requests.errors.ClientError;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Requester for user's Vessel lists. Uses User ID.
 */
public class VesselListRequester extends HttpUtility {
    private final OkHttpClient httpClient;
    private final HttpUrl baseUrl;
    private final Supplier<Either<ClientError, Integer>> userId;

    public VesselListRequester(OkHttpClient httpClient, HttpUrl baseUrl, Supplier<Either<ClientError, Integer>> userId) {
        this.httpClient = httpClient;
        this.baseUrl = baseUrl;
        this.userId = userId;
    }

    @Override
    protected OkHttpClient getHttpClient() {
        return httpClient;
    }

    private Either<ClientError, HttpUrl> url() {
        // A Left from the supplier yields a Left URL and nothing is built; uid 5 gives
        // base/users/5/vessel_lists.
        return userId.get()
            .map((uid) -> baseUrl.newBuilder()
                .addPathSegments("users/" + uid)
                .addPathSegment("vessel_lists")
                .build());
    }


    public Either<ClientError, List<VesselList>> getAll() {
        return getRequest(url(), Codecs.listCodec(VesselList.CODEC));
    }


    public Either<ClientError, VesselList> addVesselList(VesselList vesselList) {
        // The second codec decodes the response, so the caller gets the list as the server returns
        // it rather than a Boolean.
        return postRequest(url(), vesselList, VesselList.CODEC, VesselList.CODEC);
    }

    public Either<ClientError, Boolean> updateVesselList(VesselList vesselList) {
        // The list's own id selects the resource to replace, so it must hold the id the server
        // assigned.
        return putRequest(resourceWithIds(url(), vesselList.id), vesselList, VesselList.CODEC);
    }

    public Either<ClientError, Boolean> deleteVesselList(int vesselListId) {
        return deleteRequest(resourceWithIds(url(), vesselListId));
    }
}
