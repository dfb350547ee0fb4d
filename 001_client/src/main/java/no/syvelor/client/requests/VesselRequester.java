/*
 * Reads vessel snapshots, info records and position history, and writes info and virtual vessel
 * records. It works against fixed URLs under vessels/ that the constructor derives once from the
 * base URL. Snapshots, single info records and virtual records go through the JSON helpers. Bulk
 * info and history are requested as CSV and parsed row by row by the two protected decoders. No
 * user id takes part in any URL.
 */
package no.syvelor.client.requests;

import io.vavr.collection.List;
import io.vavr.control.Either;
import io.vavr.control.Option;

import java.util.UUID;

import net.hamnaberg.json.codec.Codecs;

import no.syvelor.client.csv.CSVDecoder;
import no.syvelor.client.json.JsonCodecs;
import no.syvelor.client.model.BBox;
import no.syvelor.client.model.TimeseriesVessel;
import no.syvelor.client.model.Vessel;
import no.syvelor.client.model.VesselInfo;
import no.syvelor.client.model.VirtualVesselInfo;
import no.syvelor.client.requests.errors.ClientError;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.commons.csv.CSVRecord;
import org.joda.time.DateTime;

/**
 * Requester for Vessels
 */
public class VesselRequester extends HttpUtility {
    private final OkHttpClient httpClient;
    private final HttpUrl snapshotUrl;
    private final HttpUrl infoUrl;
    private final HttpUrl histUrl;
    private final HttpUrl virtualUrl;

    @Override
    protected OkHttpClient getHttpClient() {
        return httpClient;
    }

    public VesselRequester(OkHttpClient httpClient, HttpUrl baseUrl) {
        this.httpClient = httpClient;
        // Each sub-URL starts from a fresh builder of this shared prefix, so snapshot, info,
        // history and virtual are siblings under base/vessels rather than nested in one another.
        HttpUrl url = baseUrl.newBuilder().addPathSegment("vessels").build();
        this.snapshotUrl = url.newBuilder().addPathSegment("snapshot").build();
        this.infoUrl = url.newBuilder().addPathSegment("info").build();
        this.histUrl = url.newBuilder().addPathSegment("history").build();
        this.virtualUrl = url.newBuilder().addPathSegment("virtual").build();
    }

    public Either<ClientError, List<Vessel>> getLiveVessels() {
        return getRequest(snapshotUrl, JsonCodecs.listDecoder(Vessel.CODEC));
    }

    public Either<ClientError, List<VesselInfo>> getVesselsInfo() {
        // header replaces any value already set; Accept-Encoding identity asks for an uncompressed
        // body, and OkHttp does not add its own gzip header when the request already names an
        // encoding.
        Request req = buildGetRequest(infoUrl).newBuilder()
            .header("Accept", "text/csv")
            .header("Accept-Encoding", "identity")
            .build();
        // Each row is mapped by vesselInfoFromCSV, which reads columns by header name.
        return execCsv(req, true, this::vesselInfoFromCSV);
    }

    public Either<ClientError, List<VesselInfo>> getVesselsInfoNoCache() {
        // A null value makes OkHttp write the name alone, giving vessels/info?nocache.
        HttpUrl url = infoUrl.newBuilder().addQueryParameter("nocache", null).build();
        
        Request req = buildGetRequest(url).newBuilder()
            .header("Accept", "text/csv")
            .header("Accept-Encoding", "identity")
            .build();
        return execCsv(req, true, this::vesselInfoFromCSV);
    }

    public Either<ClientError, VesselInfo> getVesselInfo(int mmsi) {
        // The MMSI becomes a path segment, so 257000000 gives vessels/info/257000000.
        return getRequest(infoUrl.newBuilder().addPathSegment(String.valueOf(mmsi)).build(), VesselInfo.CODEC);
    }

    public Either<ClientError, Boolean> upsertVesselInfo(VesselInfo vesselInfo) {
        // Posts to the collection URL with no response codec, so the helper's Boolean is returned.
        return postRequest(infoUrl, vesselInfo, VesselInfo.CODEC);
    }

    public Either<ClientError, List<VirtualVesselInfo>> getVirtualVesselInfos() {
        return getRequest(virtualUrl, Codecs.listCodec(VirtualVesselInfo.CODEC));
    }

    public Either<ClientError, VirtualVesselInfo> upsertVirtualVesselInfo(VirtualVesselInfo virtualVesselInfo) {
        // The second codec decodes the response as the virtual vessel record.
        return postRequest(virtualUrl, virtualVesselInfo, VirtualVesselInfo.CODEC, VirtualVesselInfo.CODEC);
    }

    public Either<ClientError, Boolean> deleteVirtualVesselInfo(UUID virtualVesselId) {
        // Virtual vessels are addressed by the UUID string in the path, not by MMSI.
        return deleteRequest(virtualUrl.newBuilder().addPathSegment(virtualVesselId.toString()).build());
    }

    public Either<ClientError, List<TimeseriesVessel>> getHistory(DateTime from, DateTime to, Option<BBox> bbox) {
        // The builder is mutable, so the optional bbox parameter below is added to this same
        // instance.
        HttpUrl.Builder base = histUrl.newBuilder()
            .addQueryParameter("from", URLUtil.encodeDateTime(from))
            .addQueryParameter("to", URLUtil.encodeDateTime(to));

        // The Option only decides whether bbox is appended, since map and getOrElse both yield the
        // same builder; corners print in llx,lly,urx,ury order through %s, e.g.
        // 4.5,57.9,31.2,71.2.
        HttpUrl url = bbox.map((b) ->
              base.addQueryParameter("bbox", String.format("%s,%s,%s,%s", b.llx, b.lly, b.urx, b.ury))
            )
            .getOrElse(base)
            .build();

        // History rows are read by column position through timeseriesVesselFromCSV, not by header
        // name.
        return execCsv(buildGetRequest(url), false, this::timeseriesVesselFromCSV);
    }

    public Either<ClientError, List<TimeseriesVessel>> getHistory(int mmsi, DateTime from, DateTime to) {
        // Same from and to query as the area variant, but scoped to one MMSI by a path segment
        // placed before the parameters.
        HttpUrl url = histUrl.newBuilder()
            .addPathSegment(String.valueOf(mmsi))
            .addQueryParameter("from", URLUtil.encodeDateTime(from))
            .addQueryParameter("to", URLUtil.encodeDateTime(to))
            .build();
        return execCsv(buildGetRequest(url), false, this::timeseriesVesselFromCSV);
    }

    /**
     * The four dimension columns are chained with flatMap, so Dimensions is built from a, b, c and
     * d only after each lookup has produced a value.
     */
    protected VesselInfo vesselInfoFromCSV(CSVRecord rec) {
        // id and received are decoded without optionDecoder, unlike every other column read here.
        return new VesselInfo(
                CSVDecoder.get(rec, "id", CSVDecoder.uuidDecoder),
                CSVDecoder.get(rec, "mmsi", CSVDecoder.optionDecoder(CSVDecoder.intDecoder)),
                CSVDecoder.get(rec, "imo", CSVDecoder.optionDecoder(CSVDecoder.intDecoder)),
                CSVDecoder.get(rec, "name", CSVDecoder.optionDecoder),
                CSVDecoder.get(rec, "callsign", CSVDecoder.optionDecoder),
                CSVDecoder.get(rec, "pos_device", CSVDecoder.optionDecoder(CSVDecoder.intDecoder)),
                CSVDecoder.get(rec, "draught", CSVDecoder.optionDecoder(CSVDecoder.doubleDecoder)),
                CSVDecoder.get(rec, "destination", CSVDecoder.optionDecoder),
                CSVDecoder.get(rec, "dim_a", CSVDecoder.optionDecoder(CSVDecoder.doubleDecoder))
                .flatMap((a) -> CSVDecoder.get(rec, "dim_b", CSVDecoder.optionDecoder(CSVDecoder.doubleDecoder))
                    .flatMap((b) -> CSVDecoder.get(rec, "dim_c", CSVDecoder.optionDecoder(CSVDecoder.doubleDecoder))
                        .flatMap((c) -> CSVDecoder.get(rec, "dim_d", CSVDecoder.optionDecoder(CSVDecoder.doubleDecoder))
                            .map((d) -> new VesselInfo.Dimensions(a, b, c, d))))
                ),
                CSVDecoder.get(rec, "ship_type", CSVDecoder.optionDecoder(CSVDecoder.intDecoder)),
                CSVDecoder.get(rec, "eta", CSVDecoder.optionDecoder(CSVDecoder.dateTimeDecoder)),
                CSVDecoder.get(rec, "received", CSVDecoder.dateTimeDecoder)
        );
    }

    protected TimeseriesVessel timeseriesVesselFromCSV(CSVRecord rec) {
        // Columns are fixed by position 0 to 5, a date-time, an integer and four doubles, so the
        // server's column order must match this constructor's parameter order.
        return new TimeseriesVessel(
                CSVDecoder.get(rec, 0, CSVDecoder.dateTimeDecoder),
                CSVDecoder.get(rec, 1, CSVDecoder.intDecoder),
                CSVDecoder.get(rec, 2, CSVDecoder.doubleDecoder),
                CSVDecoder.get(rec, 3, CSVDecoder.doubleDecoder),
                CSVDecoder.get(rec, 4, CSVDecoder.doubleDecoder),
                CSVDecoder.get(rec, 5, CSVDecoder.doubleDecoder)
        );
    }
}
