/*
 * Shared HTTP plumbing for the requester classes, built on OkHttp, vavr Either and the JSON codec
 * library. A subclass supplies only the OkHttpClient. URL arguments arrive as Either, and each
 * verb overload flatMaps into its plain-URL twin, so an earlier Left skips the call. The exec
 * methods run the call synchronously and close the response in try-with-resources. They turn
 * IOException into a ThrowableClientError and a non-successful status into a ResponseClientError.
 * execSuccess is the exception: it reports the status as a boolean. The path helpers append ids or
 * arbitrary values as single path segments.
 */
package no.syvelor.client.requests;

import io.vavr.collection.List;
import io.vavr.control.Either;
import io.vavr.control.Option;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.Function;

import net.hamnaberg.json.codec.DecodeJson;
import net.hamnaberg.json.codec.EncodeJson;

import no.syvelor.client.json.JsonCodecs;
import no.syvelor.client.requests.errors.ClientError;
import no.syvelor.client.requests.errors.ResponseClientError;
import no.syvelor.client.requests.errors.ThrowableClientError;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.jetbrains.annotations.NotNull;

public abstract class HttpUtility {

    protected static final MediaType MEDIA_TYPE_APPLICATION_JSON = MediaType.parse("application/json");

    /**
     * The only hook subclasses must provide; every exec method opens its call through this client.
     */
    protected abstract OkHttpClient getHttpClient();

    /**
     * Encodes with the given codec, prints it without whitespace, and sends it as UTF-8 bytes
     * labelled application/json.
     */
    protected <E> RequestBody json(E e, EncodeJson<E> ej) {
        return RequestBody.create(ej.toJson(e).nospaces().getBytes(StandardCharsets.UTF_8), MEDIA_TYPE_APPLICATION_JSON);
    }

    /**
     * Only I/O failures become a Left. Any completed response, including 404 or 500, is Right
     * holding whether the status was 2xx, and the body is never read.
     */
    protected Either<ClientError, Boolean> execSuccess(Request request) {
        try (Response r = getHttpClient().newCall(request).execute()) {
            return Either.right(r.isSuccessful());
        } catch (IOException e) {
            return Either.left(ThrowableClientError.fromThrowable(e));
        }
    }

    /**
     * A successful response without a body is reported as code 500 with a fixed message. A failed
     * status keeps the server's own message and code, which lets execParseOption spot a 404.
     */
    protected Either<ClientError, String> execString(Request request) {
        try (Response r = getHttpClient().newCall(request).execute()) {
            if (r.isSuccessful()) {
                ResponseBody body = r.body();
                if (body != null) {
                    return Either.right(body.string());
                }
                return Either.left(new ResponseClientError("No body in response", 500));
            }
            return Either.left(new ResponseClientError(r.message(), r.code()));
        } catch (IOException e) {
            return Either.left(ThrowableClientError.fromThrowable(e));
        }
    }

    /**
     * Records are read and mapped before the try block closes the response. That order matters
     * because the parser reads from the body's stream.
     */
    protected <T> Either<ClientError, List<T>> execCsv(Request request, boolean firstRecordAsHeader, Function<CSVRecord, T> fn) {
        try (Response r = getHttpClient().newCall(request).execute()) {
            if (r.isSuccessful()) {
                return Either.right(read(createCSVParser(firstRecordAsHeader, r.body()), fn));
            }
            return Either.left(new ResponseClientError(r.message(), r.code()));
        } catch (IOException e) {
            return Either.left(ThrowableClientError.fromThrowable(e));
        }
    }

    @NotNull
    private CSVParser createCSVParser(boolean firstRecordAsHeader, ResponseBody body) throws IOException {
        if (body == null) {
            throw new IOException("Cannot parse CSV as response body is null");
        }
        if (firstRecordAsHeader) {
            return CSVParser.parse(body.charStream(), CSVFormat.newFormat(';').withEscape('\\').withFirstRecordAsHeader());
        }
        return CSVParser.parse(body.charStream(), CSVFormat.newFormat(';').withEscape('\\'));
    }

    /**
     * Pulls every record into a vavr List at once, then applies the mapper to each one.
     */
    public <T> List<T> read(CSVParser parser, Function<CSVRecord, T> mapper) {
        return List.ofAll(parser).map(mapper);
    }

    protected Either<ClientError, byte[]> execBytes(Request request) {
        try (Response r = getHttpClient().newCall(request).execute()) {
            if (r.isSuccessful()) {
                ResponseBody body = r.body();
                if (body != null) {
                    return Either.right(body.bytes());
                }
                return Either.left(new ResponseClientError("No body in response", 500));
            }
            return Either.left(new ResponseClientError(r.message(), r.code()));
        } catch (IOException e) {
            return Either.left(ThrowableClientError.fromThrowable(e));
        }
    }

    /**
     * Only a ResponseClientError with status 404 becomes Right(None). Other errors stay as Left,
     * and a found body is decoded and wrapped in Some.
     */
    protected <D> Either<ClientError, Option<D>> execParseOption(Request request, DecodeJson<D> decoder) {
        return execString(request).fold(err -> {
            if (err instanceof ResponseClientError && ((ResponseClientError) err).getStatusCode() == 404) {
                return Either.right(Option.none());
            }
            return Either.left(err);
        }, s -> JsonCodecs.decode(s, decoder).map(Option::of));
    }

    /**
     * Decoding runs only on a successful string body, so an HTTP or I/O error comes back without a
     * decode attempt.
     */
    protected <D> Either<ClientError, D> execParse(Request request, DecodeJson<D> decoder) {
        return execString(request).flatMap(s -> JsonCodecs.decode(s, decoder));
    }

    protected Request buildGetRequest(HttpUrl url) {
        return new Request.Builder().url(url).get().build();
    }

    protected Either<ClientError, byte[]> getRequestBytes(Either<ClientError, HttpUrl> url) {
        return url.map(this::buildGetRequest).flatMap(this::execBytes);
    }

    /**
     * Either-URL overloads like this one flatMap into the HttpUrl variant, so a Left URL is
     * returned as is and no request is built.
     */
    protected <D> Either<ClientError, D> getRequest(Either<ClientError, HttpUrl> url, DecodeJson<D> decoder) {
        return url.flatMap(u -> getRequest(u, decoder));
    }

    protected <D> Either<ClientError, D> getRequest(HttpUrl url, DecodeJson<D> decoder) {
        return execParse(buildGetRequest(url), decoder);
    }

    protected <D> Either<ClientError, Option<D>> getRequestOption(Either<ClientError, HttpUrl> url, DecodeJson<D> decoder) {
        return url.flatMap(u -> getRequestOption(u, decoder));
    }

    protected <D> Either<ClientError, Option<D>> getRequestOption(HttpUrl url, DecodeJson<D> decoder) {
        return execParseOption(buildGetRequest(url), decoder);
    }

    protected Request buildPostRequest(HttpUrl url, RequestBody body) {
        return new Request.Builder().url(url).post(body).build();
    }

    protected <E, D> Either<ClientError, D> postRequest(Either<ClientError, HttpUrl> url, E e, EncodeJson<E> encoder, DecodeJson<D> decoder) {
        return url.flatMap(u -> postRequest(u, e, encoder, decoder));
    }

    /**
     * Decodes the response body with its own decoder, which can differ from the encoder's type.
     * The catalog adds, for example, send an object and read back an integer.
     */
    protected <E, D> Either<ClientError, D> postRequest(HttpUrl url, E e, EncodeJson<E> encoder, DecodeJson<D> decoder) {
        Request request = buildPostRequest(url, json(e, encoder));
        return execParse(request, decoder);
    }

    protected <E> Either<ClientError, Boolean> postRequest(Either<ClientError, HttpUrl> url, E e, EncodeJson<E> encoder) {
        return url.flatMap(u -> postRequest(u, e, encoder));
    }

    /**
     * Without a decoder the body is ignored and only the success flag comes back.
     */
    protected <E> Either<ClientError, Boolean> postRequest(HttpUrl url, E e, EncodeJson<E> encoder) {
        return execSuccess(buildPostRequest(url, json(e, encoder)));
    }

    protected Either<ClientError, Boolean> postRequest(Either<ClientError, HttpUrl> url) {
        return url.flatMap(this::postRequest);
    }

    /**
     * Sends an empty body with no media type, because OkHttp needs a body object for POST.
     */
    protected Either<ClientError, Boolean> postRequest(HttpUrl url) {
        return execSuccess(buildPostRequest(url, RequestBody.create("", null)));
    }

    protected Request buildPutRequest(HttpUrl url, RequestBody body) {
        return new Request.Builder().url(url).put(body).build();
    }

    protected <E, D> Either<ClientError, D> putRequest(Either<ClientError, HttpUrl> url, E e, EncodeJson<E> encoder, DecodeJson<D> decoder) {
        return url.flatMap(u -> putRequest(u, e, encoder, decoder));
    }

    protected <E, D> Either<ClientError, D> putRequest(HttpUrl url, E e, EncodeJson<E> encoder, DecodeJson<D> decoder) {
        Request request = buildPutRequest(url, json(e, encoder));
        return execParse(request, decoder);
    }

    protected <E> Either<ClientError, Boolean> putRequest(Either<ClientError, HttpUrl> url, E e, EncodeJson<E> encoder) {
        return url.flatMap(u -> putRequest(u, e, encoder));
    }

    protected <E> Either<ClientError, Boolean> putRequest(HttpUrl url, E e, EncodeJson<E> encoder) {
        return execSuccess(buildPutRequest(url, json(e, encoder)));
    }

    protected <E> Either<ClientError, Boolean> patchRequest(Either<ClientError, HttpUrl> url, E e, EncodeJson<E> encoder) {
        return url.flatMap(u -> patchRequest(u, e, encoder));
    }

    protected <E> Either<ClientError, Boolean> patchRequest(HttpUrl url, E e, EncodeJson<E> encoder) {
        Request request = new Request.Builder().url(url).patch(json(e, encoder)).build();
        return execSuccess(request);
    }

    protected Either<ClientError, Boolean> deleteRequest(Either<ClientError, HttpUrl> url) {
        return url.flatMap(this::deleteRequest);
    }

    protected Either<ClientError, Boolean> deleteRequest(HttpUrl url) {
        Request request = new Request.Builder().url(url).delete().build();
        return execSuccess(request);
    }

    protected <E> Either<ClientError, Boolean> deleteRequest(HttpUrl url, E e, EncodeJson<E> encoder) {
        Request request = new Request.Builder().url(url).delete(json(e, encoder)).build();
        return execSuccess(request);
    }

    protected <E> Either<ClientError, Boolean> deleteRequest(Either<ClientError, HttpUrl> url, E e, EncodeJson<E> encoder) {
        return url.flatMap(u -> deleteRequest(u, e, encoder));
    }

    /**
     * Folds over the ids, adding each as its own segment in order, so ids 4 and 9 turn .../x into
     * .../x/4/9. With no ids the URL is rebuilt unchanged.
     */
    protected HttpUrl resourceWithIds(HttpUrl url, int... ids) {
        HttpUrl.Builder builder = List.ofAll(ids).foldLeft(url.newBuilder(), (b, id) -> b.addPathSegment(String.valueOf(id)));
        return builder.build();
    }

    /**
     * Each value's toString becomes one segment and is encoded as a single segment, so a slash
     * inside a value does not create more segments.
     */
    protected HttpUrl resourceWithSegments(HttpUrl url, Object... any) {
        java.util.List<String> segments = new ArrayList<>();
        for (Object o : any) {
            segments.add(o.toString());
        }
        HttpUrl.Builder builder = List.ofAll(segments).foldLeft(url.newBuilder(), HttpUrl.Builder::addPathSegment);
        return builder.build();
    }

    /**
     * Only maps the Right side, so a Left URL keeps its original error.
     */
    protected Either<ClientError, HttpUrl> resourceWithIds(Either<ClientError, HttpUrl> url, int... ids) {
        return url.map(u -> resourceWithIds(u, ids));
    }

    protected Either<ClientError, HttpUrl> resourceWithSegments(Either<ClientError, HttpUrl> url, Object... any) {
        return url.map(u -> resourceWithSegments(u, any));
    }
}
