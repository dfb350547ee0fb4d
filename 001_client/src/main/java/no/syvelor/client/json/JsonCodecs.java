/*
 * Collects the JSON codecs the client uses to turn response text into model values and back.
 * `decode` is the entry point: it parses a string and runs a decoder, folding both kinds of
 * failure into a `ParseClientError`. The remaining members are reusable codecs for dates, enums,
 * JTS geometries, durations, UUIDs and loose maps, which model codecs build on.
 */
package no.syvelor.client.json;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import io.vavr.Tuple;
import io.vavr.collection.List;
import io.vavr.collection.Map;
import io.vavr.collection.Set;
import io.vavr.control.Either;
import io.vavr.control.Try;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Function;

import net.hamnaberg.json.Json;
import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.DecodeJson;
import net.hamnaberg.json.codec.DecodeResult;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.jackson.JacksonStreamingParser;

import no.syvelor.client.requests.errors.ClientError;
import no.syvelor.client.requests.errors.ParseClientError;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Period;
import org.joda.time.format.ISODateTimeFormat;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class JsonCodecs {
  private static final JacksonStreamingParser jsonParser = new JacksonStreamingParser();

  public static <T>Either<ClientError, T> decode(String s, DecodeJson<T> decoder){
    // The first `mapLeft` turns a syntax failure into a message. The last one wraps that message,
    // or a decoder's failure message, in the same error type.
    return jsonParser.parse(s).toEither().mapLeft(t -> "Failed to parse document to Json: " + t.getMessage())
        .flatMap(jv -> decoder.fromJson(jv).toEither())
        .mapLeft(ParseClientError::new);
  }

  public static <D> DecodeJson<List<D>> listDecoder(DecodeJson<D> decoder){
    return jValue -> {
      // A value that is not an array decodes as an empty list instead of failing; the result fails
      // if any element fails to decode.
      Json.JArray jArray = jValue.asJsonArrayOrEmpty();

      return DecodeResult.sequence(jArray.mapToList(decoder::fromJson));
    };
  }

  public static <T> JsonCodec<Set<T>> setCodec(JsonCodec<T> codec){
    // Decoding drops duplicate elements, and encoding writes them in the set's iteration order.
    return Codecs.listCodec(codec).xmap(List::toSet, Set::toList);
  }

  public static final JsonCodec<DateTime> dateTimeCodec = Codecs.CString.xmap(
      s -> DateTime.parse(s, ISODateTimeFormat.dateTimeParser()),
      dt -> dt.toString(ISODateTimeFormat.dateTime()));

  public static<T extends  Enum<T>> JsonCodec<T> enumCodec(Class<T> clazz){
    // Reads case-insensitively by upper-casing, so "active" maps to `ACTIVE`, and writes lower
    // case; `Enum.valueOf` throws for a name with no matching constant.
    return Codecs.CString.xmap(s -> Enum.valueOf(clazz, s.toUpperCase()), e -> e.name().toLowerCase());
  }

  private static final GeometryFactory geometryFactory = new GeometryFactory();

  // Coordinates are stored as a flat list of [lat, lon] pairs
  public static final JsonCodec<List<Coordinate>> coordinateCodec = Codecs.listCodec(Codecs.CDouble)
      .narrow(
          ds -> Try.of(() -> ds.grouped(2).map(c -> new Coordinate(c.tail().head(), c.head())).toList()),
          cs -> cs.flatMap(c -> List.of(c.y, c.x)));

  public static final JsonCodec<Polygon> polygonCodec = coordinateCodec.narrow(
      cs -> Try.of(() -> geometryFactory.createPolygon(cs.toJavaArray(Coordinate.class))),
      p -> List.of(p.getCoordinates()));

  public static final JsonCodec<Point> pointCodec = Codecs.listCodec(Codecs.CDouble).narrow(
      ds -> Try.of(() -> geometryFactory.createPoint(new Coordinate(ds.get(1), ds.get(0)))),
      p -> List.of(p.getY(), p.getX()));

  /**
   * The fields are appended in the order minutes, days, hours, each with a singular or plural
   * suffix.
   */
  public static final PeriodFormatter hourDurationFormat = new PeriodFormatterBuilder()
      .appendMinutes().appendSuffix(" minute", " minutes").appendDays().appendSuffix(" day", " days")
      .appendHours().appendSuffix(" hour", " hours").toFormatter();

  public static JsonCodec<Duration> durationCodec(PeriodFormatter formatter){
    return Codecs.CString.xmap(
        s -> Period.parse(s, formatter).toStandardDuration(),
        d -> d.toPeriod().toString(formatter));
  }

  public static final JsonCodec<byte[]> byteArrayCodec = Codecs.CString.xmap(
      s -> s.getBytes(StandardCharsets.UTF_8),
      b -> new String(b, StandardCharsets.UTF_8));

  // Keeps only the string-valued entries of a JSON object
  public static final JsonCodec<Map<String, String>> lenientMapCodec = new JsonCodec<Map<String, String>>() {
    @Override
    public DecodeResult<Map<String, String>> fromJson(Json.JValue json) {
      // Never fails: a non-object gives an empty map, and numbers, booleans, arrays and nested
      // objects are silently dropped.
      return DecodeResult.ok(
          json.asJsonObjectOrEmpty().value.flatMap(
              (k, v) -> v.asJsonString().map(js -> Tuple.of(k, js.getValue())).toMap(Function.identity())));
    }

    @Override
    public Json.JValue toJson(Map<String, String> map) {
      return Json.jObject(map.mapValues(Json::jString));
    }
  };

  /**
   * Passes the raw JSON tree through untouched in both directions.
   */
  public static final JsonCodec<Json.JValue> jsonCodec = JsonCodec.lift(DecodeResult::ok, jValue -> jValue);

  /**
   * `UUID.fromString` throws on malformed text.
   */
  public static final JsonCodec<UUID> uuidCodec = Codecs.CString.xmap(UUID::fromString, UUID::toString);
}
