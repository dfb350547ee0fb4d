/*
 * Wraps the per-user port plan HTTP endpoints. Each public method builds a URL under
 * users/{id}/portplans and hands it with a codec to an inherited request helper. Some URLs add a
 * plan id through resourceWithIds, followed by an attachments or resources sub-path. The user id
 * is read from the supplier every time a URL is built, and each URL stays an Either, so a Left
 * from the supplier reaches the helper in place of a URL. Only the attachment upload builds its
 * request by hand, because it sends raw bytes with a Content-Disposition header.
 */
package no.syvelor.client.requests;

import io.vavr.collection.List;
import io.vavr.control.Either;
import io.vavr.control.Option;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import net.hamnaberg.json.Json;
import net.hamnaberg.json.codec.Codecs;

import no.syvelor.client.json.JsonCodecs;
import no.syvelor.client.model.PortPlan;
import no.syvelor.client.model.PortPlanAttachmentMeta;
import no.syvelor.client.model.PortPlanResources;
import no.syvelor.client.requests.errors.ClientError;
import no.syvelor.client.requests.errors.ThrowableClientError;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Requester for PortPlan. Uses User ID.
 */
public class PortPlanRequester extends HttpUtility {
    private final OkHttpClient httpClient;
    private final HttpUrl baseUrl;
    /**
     * Read again on every call to url(), so each request uses whatever id the supplier returns at
     * that moment.
     */
    private final Supplier<Either<ClientError, Integer>> userId;

    public PortPlanRequester(OkHttpClient httpClient, HttpUrl baseUrl, Supplier<Either<ClientError, Integer>> userId) {
        this.httpClient = httpClient;
        this.baseUrl = baseUrl;
        this.userId = userId;
    }

    private Either<ClientError, HttpUrl> url() {
        // addPathSegments splits on the slash, so uid 42 gives base/users/42/portplans; when the
        // supplier returns a Left, Either.map builds no URL and the Left is returned as is.
        return userId.get().map((uid) -> baseUrl.newBuilder().addPathSegments("users/" + uid).addPathSegment("portplans").build());
    }

    @Override
    protected OkHttpClient getHttpClient() {
        return httpClient;
    }

    public Either<ClientError, List<PortPlan>> getPortPlans() {
        return getRequest(url(), Codecs.listCodec(PortPlan.CODEC));
    }

    public Either<ClientError, Integer> addPortPlan(PortPlan portPlan) {
        // The fourth codec decodes the response body as an integer, where the three-argument put
        // and delete helpers return a Boolean instead.
        return postRequest(url(), portPlan, PortPlan.CODEC, Codecs.CInt);
    }

    public Either<ClientError, Option<PortPlan>> getPortPlan(int id) {
        return getRequestOption(resourceWithIds(url(), id), PortPlan.CODEC);
    }

    public Either<ClientError, Boolean> updatePortPlan(PortPlan portPlan) {
        // The plan's own id field selects the resource, so the plan must carry the id it was
        // stored under.
        return putRequest(resourceWithIds(url(), portPlan.id), portPlan, PortPlan.CODEC);
    }

    public Either<ClientError, Boolean> deletePortPlan(int id) {
        return deleteRequest(resourceWithIds(url(), id));
    }

    public Either<ClientError, Boolean> upsertPortPlans(List<PortPlan> portPlans) {
        // Sends the whole list to the collection URL in one PUT rather than one request per plan.
        return putRequest(url(), portPlans, Codecs.listCodec(PortPlan.CODEC));
    }

    public Either<ClientError, Boolean> deletePortPlans(List<PortPlan.Origin> origins) {
        // Deletes by the origin values encoded in the request body, not by an id in the path.
        return deleteRequest(url(), origins, Codecs.listCodec(PortPlan.Origin.CODEC));
    }



    private Either<ClientError, HttpUrl> attachmentUrl(int portPlanId) {
        // Nests attachments below the plan resource URL; a Left from either the user id or
        // resourceWithIds passes through map unchanged.
        return resourceWithIds(url(), portPlanId).map(url -> url.newBuilder().addPathSegment("attachments").build());
    }

    public Either<ClientError, List<PortPlanAttachmentMeta>> getPortPlanAttachmentMetas(int portPlanId) {
        return getRequest(attachmentUrl(portPlanId), Codecs.listCodec(PortPlanAttachmentMeta.CODEC));
    }

    public Either<ClientError, List<PortPlanAttachmentMeta>> getAllPortPlanAttachmentMetas() {
        return getRequest(
            url().map(url -> url.newBuilder().addPathSegments("*/attachments").build()),
            Codecs.listCodec(PortPlanAttachmentMeta.CODEC)
        );
    }

    public Either<ClientError, byte[]> getPortPlanAttachment(int portPlanId, int attachmentId) {
        return getRequestBytes(resourceWithIds(attachmentUrl(portPlanId), attachmentId));
    }

    public Either<ClientError, Integer> addPortPlanAttachment(int portPlanId, String fileName, byte[] fileContent) {
        try {
            // The UTF-8 bytes are reread as ISO-8859-1, one char per byte, and then
            // percent-encoded as ISO-8859-1, so the header carries the UTF-8 bytes in percent
            // form: ø becomes %C3%B8 and a space becomes +.
            String encodedFilename = URLEncoder.encode(
                new String(fileName.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1),
                "ISO-8859-1"
            );

            // Body and header are built only when the URL resolved; addHeader appends the
            // Content-Disposition to the request that buildPostRequest produced.
            Either<ClientError, Request> request = attachmentUrl(portPlanId).map(url -> {
                RequestBody body = RequestBody.create(fileContent, MediaType.parse("application/octet-stream"));
                return buildPostRequest(url, body)
                    .newBuilder()
                    .addHeader("Content-Disposition", "attachment; filename=\"" + encodedFilename + "\"")
                    .build();
            });

            // A Left URL passes through flatMap without any call; otherwise the response is
            // decoded as an integer.
            return request.flatMap((req) -> execParse(req, Codecs.CInt));

        } catch (UnsupportedEncodingException e) {
            // Needed because the charset-name overload of URLEncoder.encode declares this checked
            // exception.
            return Either.left(new ThrowableClientError("Unable to encode filename properly", e));
        }
    }

    public Either<ClientError, Boolean> deletePortPlanAttachment(int portPlanId, int attachmentId) {
        return deleteRequest(resourceWithIds(attachmentUrl(portPlanId), attachmentId));
    }


    private Either<ClientError, HttpUrl> resourceUrl(int portPlanId) {
        return resourceWithIds(url(), portPlanId).map(url -> url.newBuilder().addPathSegment("resources").build());
    }

    public Either<ClientError, PortPlanResources> getPortPlanResources(int portPlanId) {
        return getRequest(resourceUrl(portPlanId), PortPlanResources.CODEC);
    }

    public Either<ClientError, List<PortPlanResources>> getAllPortPlanResources() {
        return getRequest(
            this.url().map(url -> url.newBuilder().addPathSegments("*/resources").build()),
            Codecs.listCodec(PortPlanResources.CODEC)
        );
    }

    public Either<ClientError, Boolean> updatePortPlanResources(int portPlanId, Json.JValue json) {
        // Posts an untyped JSON tree instead of a model object, so its shape is entirely up to the
        // caller.
        return postRequest(resourceUrl(portPlanId), json, JsonCodecs.jsonCodec);
    }
}
