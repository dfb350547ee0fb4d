/*
 * Holds a port plan record and maps it to and from JSON: vessel or virtual vessel ids, user and
 * area ids, estimated and actual arrival and departure times, position, heading, description, a
 * hidden flag and an optional type and origin. ISO flattens a plan into a seventeen-slot tuple in
 * constructor order and rebuilds it. CODEC binds each slot to a snake_case JSON key in that same
 * order and picks a codec per field. The nested Origin follows the same pattern with a two-slot
 * tuple, and its CODEC is reused for the origin key.
 */
package no.syvelor.client.model;

import io.vavr.Tuple;
import io.vavr.Tuple2;
import io.vavr.control.Option;

import java.util.UUID;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.codec.NamedJsonCodec;
import net.hamnaberg.json.util.Tuple17;

import no.syvelor.client.json.JsonCodecs;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class PortPlan {

    public final int id;
    /**
     * vesselId and virtualVesselId are both optional UUIDs, and nothing here requires one of them
     * to be present.
     */
    public final Option<UUID> vesselId;
    public final Option<UUID> virtualVesselId;
    public final int userId;
    public final int areaId;
    /**
     * eta, etd, ata and atd each go through OptionCodec around the shared date-time codec, so Java
     * code sees an Option rather than a nullable DateTime.
     */
    public final Option<DateTime> eta;
    public final Option<DateTime> etd;
    /**
     * Unlike the four times, delta is not optional; it is encoded with the duration codec built
     * from JsonCodecs.hourDurationFormat.
     */
    public final Duration delta;
    public final double lat;
    public final double lon;
    public final String description;
    public final double heading;
    public final Option<DateTime> ata;
    public final Option<DateTime> atd;
    public final boolean hidden;
    public final Option<Type> type;
    public final Option<Origin> origin;

    /**
     * Assigns each argument directly to its final field, so a plan cannot change after
     * construction and can only be rebuilt.
     */
    public PortPlan(int id,
                    Option<UUID> vesselId,
                    Option<UUID> virtualVesselId,
                    int userId,
                    int areaId,
                    Option<DateTime> eta,
                    Option<DateTime> etd,
                    Duration delta,
                    double lat,
                    double lon,
                    String description,
                    double heading,
                    Option<DateTime> ata,
                    Option<DateTime> atd,
                    boolean hidden,
                    Option<Type> type,
                    Option<Origin> origin) {
        this.id = id;
        this.vesselId = vesselId;
        this.virtualVesselId = virtualVesselId;
        this.userId = userId;
        this.areaId = areaId;
        this.eta = eta;
        this.etd = etd;
        this.delta = delta;
        this.lat = lat;
        this.lon = lon;
        this.description = description;
        this.heading = heading;
        this.ata = ata;
        this.atd = atd;
        this.hidden = hidden;
        this.type = type;
        this.origin = origin;
    }

    /**
     * Prints all seventeen fields by position in constructor order and without names, so the
     * output must be read against the constructor signature.
     */
    @Override
    public String toString() {
        return String.format(
                "PortPlan(" +
                        "%s," +
                        "%s," +
                        "%s," +
                        "%s," +
                        "%s," +
                        "%s," +
                        "%s," +
                        "%s," +
                        "%s," +
                        "%s," +
                        "%s," +
                        "%s," +
                        "%s," +
                        "%s," +
                        "%s," +
                        "%s," +
                        "%s)",
                id,
                vesselId,
                virtualVesselId,
                userId,
                areaId,
                eta,
                etd,
                delta,
                lat,
                lon,
                description,
                heading,
                ata,
                atd,
                hidden,
                type,
                origin
        );
    }

    /**
     * Private tuple view used only by CODEC below. Slot n holds the nth constructor parameter.
     * Several slots share a type: Integer at 1, 4 and 5, Double at 9, 10 and 12, and
     * Option<DateTime> at 6, 7, 13 and 14. Swapping two of them would still compile but mix the
     * values up, for example lat with heading.
     */
    private static final Iso<PortPlan, Tuple17<
            Integer,
            Option<UUID>,
            Option<UUID>,
            Integer,
            Integer,
            Option<DateTime>,
            Option<DateTime>,
            Duration,
            Double,
            Double,
            String,
            Double,
            Option<DateTime>,
            Option<DateTime>,
            Boolean,
            Option<Type>,
            Option<Origin>>> ISO =
            new Iso<PortPlan, Tuple17<
                            Integer,
                            Option<UUID>,
                            Option<UUID>,
                            Integer,
                            Integer,
                            Option<DateTime>,
                            Option<DateTime>,
                            Duration,
                            Double,
                            Double,
                            String,
                            Double,
                            Option<DateTime>,
                            Option<DateTime>,
                            Boolean,
                            Option<Type>,
                            Option<Origin>>>() {
                // Rebuilds a plan from decoded slots. Unboxing the Integer, Double and Boolean
                // slots into primitive parameters throws NullPointerException if one of those
                // slots holds null.
                @Override
                public PortPlan reverseGet(Tuple17<Integer, Option<UUID>, Option<UUID>, Integer, Integer, Option<DateTime>, Option<DateTime>, Duration, Double, Double, String, Double, Option<DateTime>, Option<DateTime>, Boolean, Option<Type>, Option<Origin>> t) {
                    return new PortPlan(
                            t._1,
                            t._2,
                            t._3,
                            t._4,
                            t._5,
                            t._6,
                            t._7,
                            t._8,
                            t._9,
                            t._10,
                            t._11,
                            t._12,
                            t._13,
                            t._14,
                            t._15,
                            t._16,
                            t._17
                    );
                }

                // Boxes the primitive fields back into the tuple for encoding, in the same order
                // as reverseGet and the key list in CODEC.
                @Override
                public Tuple17<Integer, Option<UUID>, Option<UUID>, Integer, Integer, Option<DateTime>, Option<DateTime>, Duration, Double, Double, String, Double, Option<DateTime>, Option<DateTime>, Boolean, Option<Type>, Option<Origin>> get(PortPlan pp) {
                    return new Tuple17<>(
                            pp.id,
                            pp.vesselId,
                            pp.virtualVesselId,
                            pp.userId,
                            pp.areaId,
                            pp.eta,
                            pp.etd,
                            pp.delta,
                            pp.lat,
                            pp.lon,
                            pp.description,
                            pp.heading,
                            pp.ata,
                            pp.atd,
                            pp.hidden,
                            pp.type,
                            pp.origin
                    );
                }
            };

    /**
     * Each NamedJsonCodec is matched to a tuple slot by position, not by name. A new field must
     * therefore go in at the same index in the constructor, the tuple type, both ISO methods and
     * this list. The type key uses a fresh enumCodec over Type rather than Type.CODEC, while the
     * origin key reuses Origin.CODEC.
     */
    public static final JsonCodec<PortPlan> CODEC = Codecs.codec(
            ISO,
            NamedJsonCodec.of("id", Codecs.CInt),
            NamedJsonCodec.of("vessel_id", Codecs.OptionCodec(Codecs.CUUID)),
            NamedJsonCodec.of("virtual_vessel_id", Codecs.OptionCodec(Codecs.CUUID)),
            NamedJsonCodec.of("user_id", Codecs.CInt),
            NamedJsonCodec.of("area_id", Codecs.CInt),
            NamedJsonCodec.of("eta", Codecs.OptionCodec(JsonCodecs.dateTimeCodec)),
            NamedJsonCodec.of("etd", Codecs.OptionCodec(JsonCodecs.dateTimeCodec)),
            NamedJsonCodec.of("delta", JsonCodecs.durationCodec(JsonCodecs.hourDurationFormat)),
            NamedJsonCodec.of("lat", Codecs.CDouble),
            NamedJsonCodec.of("lon", Codecs.CDouble),
            NamedJsonCodec.of("description", Codecs.CString),
            NamedJsonCodec.of("heading", Codecs.CDouble),
            NamedJsonCodec.of("ata", Codecs.OptionCodec(JsonCodecs.dateTimeCodec)),
            NamedJsonCodec.of("atd", Codecs.OptionCodec(JsonCodecs.dateTimeCodec)),
            NamedJsonCodec.of("hidden", Codecs.CBoolean),
            NamedJsonCodec.of("type", Codecs.OptionCodec(JsonCodecs.enumCodec(Type.class))),
            NamedJsonCodec.of("origin", Codecs.OptionCodec(Origin.CODEC))
    );

    /**
     * Plan categories. Its CODEC is built by the same enumCodec call that the plan codec makes for
     * its type key.
     */
    public enum Type {
        CRUISE, MILITARY;
        public static final JsonCodec<Type> CODEC = JsonCodecs.enumCodec(Type.class);
    }

    /**
     * Pairs a system reference with an external id, both plain required strings, and encodes as an
     * object with system_ref and ext_id keys.
     */
    public static class Origin {

        public final String systemRef;
        public final String extId;

        public Origin(String systemRef, String extId) {
            this.systemRef = systemRef;
            this.extId = extId;
        }

        @Override
        public String toString() {
            return String.format(
                    "PortPlan.Origin(" + "%s,%s)",
                    systemRef,
                    extId
            );
        }

        /**
         * Converts between an Origin and a pair with systemRef first. Both slots are Strings, so
         * swapping them would compile and still exchange the two values.
         */
        private static final Iso<Origin, Tuple2<String, String>> ISO =
                new Iso<Origin, Tuple2<String, String>>() {
                    @Override
                    public Origin reverseGet(Tuple2<String, String> t) {
                        return new Origin(
                                t._1,
                                t._2
                        );
                    }

                    @Override
                    public Tuple2<String, String> get(Origin o) {
                        return Tuple.of(
                                o.systemRef,
                                o.extId
                        );
                    }
                };

        /**
         * Key order must follow the pair order in ISO: system_ref is slot 1 and ext_id is slot 2.
         */
        public static final JsonCodec<Origin> CODEC = Codecs.codec(
                ISO,
                NamedJsonCodec.of("system_ref", Codecs.CString),
                NamedJsonCodec.of("ext_id", Codecs.CString)
        );
    }

}
