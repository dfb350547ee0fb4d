/*
 * Holds one vessel report keyed by mmsi and maps it to and from JSON. It carries speed, course,
 * position, receive time, a run of optional attributes, and the feed and source the report came
 * from. ISO flattens a report into a fifteen-slot tuple in constructor order and rebuilds it.
 * CODEC binds each slot to a camelCase JSON key in the same order, hands enum fields to those
 * types' own codecs and wraps optional fields in OptionCodec.
 */
package no.syvelor.client.model;

import io.vavr.control.Option;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.codec.NamedJsonCodec;
import net.hamnaberg.json.util.Tuple15;

import no.syvelor.client.json.JsonCodecs;

import org.joda.time.DateTime;

public class Vessel {

    /**
     * Every field is public and final, so a report cannot change after construction and can only
     * be rebuilt.
     */
    public final int mmsi;
    public final double speedOverGround;
    public final boolean highAccuracy;
    public final double longitude;
    public final double latitude;
    public final double courseOverGround;
    /**
     * Apart from the primitives, received and source are the only fields not wrapped in Option,
     * and the codec decodes them without OptionCodec.
     */
    public final DateTime received;
    /**
     * trueHeading, rateOfTurn and feed each go through OptionCodec(CInt), unlike speedOverGround
     * and courseOverGround, which are plain doubles.
     */
    public final Option<Integer> trueHeading;
    public final Option<NavigationalStatus> navigationalStatus;
    public final Option<Integer> rateOfTurn;
    /**
     * The JSON key is the literal maneuvreIndicator. Renaming this field leaves the wire format as
     * it is, but editing that literal changes it.
     */
    public final Option<SpecialManeuver> maneuvreIndicator;
    public final Option<AisClass> aisClass;
    public final Option<AisOrigin> aisOrigin;
    public final Option<Integer> feed;
    public final Source source;

    /**
     * Assigns each argument directly to its final field.
     */
    public Vessel(int mmsi,
                  double speedOverGround,
                  boolean highAccuracy,
                  double longitude,
                  double latitude,
                  double courseOverGround,
                  DateTime received,
                  Option<Integer> trueHeading,
                  Option<NavigationalStatus> navigationalStatus,
                  Option<Integer> rateOfTurn,
                  Option<SpecialManeuver> maneuvreIndicator,
                  Option<AisClass> aisClass,
                  Option<AisOrigin> aisOrigin,
                  Option<Integer> feed,
                  Source source) {
        this.mmsi = mmsi;
        this.speedOverGround = speedOverGround;
        this.highAccuracy = highAccuracy;
        this.longitude = longitude;
        this.latitude = latitude;
        this.courseOverGround = courseOverGround;
        this.received = received;
        this.trueHeading = trueHeading;
        this.navigationalStatus = navigationalStatus;
        this.rateOfTurn = rateOfTurn;
        this.maneuvreIndicator = maneuvreIndicator;
        this.aisClass = aisClass;
        this.aisOrigin = aisOrigin;
        this.feed = feed;
        this.source = source;
    }

    /**
     * Prints the fifteen fields by position in constructor order and without names.
     */
    @Override
    public String toString() {
        return String.format(
                "Vessel(" +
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
                mmsi,
                speedOverGround,
                highAccuracy,
                longitude,
                latitude,
                courseOverGround,
                received,
                trueHeading,
                navigationalStatus,
                rateOfTurn,
                maneuvreIndicator,
                aisClass,
                aisOrigin,
                feed,
                source
        );
    }

    /**
     * Private tuple view used only by CODEC. Slot n holds the nth constructor parameter. Several
     * slots share a type: Double at 2, 4, 5 and 6, and Option<Integer> at 8, 10 and 14. Swapping
     * two of them would compile but mix the values up, for example longitude with latitude.
     */
    private static final Iso<Vessel, Tuple15<
            Integer,
            Double,
            Boolean,
            Double,
            Double,
            Double,
            DateTime,
            Option<Integer>,
            Option<NavigationalStatus>,
            Option<Integer>,
            Option<SpecialManeuver>,
            Option<AisClass>,
            Option<AisOrigin>,
            Option<Integer>,
            Source>> ISO =
            new Iso<Vessel, Tuple15<
                    Integer,
                    Double,
                    Boolean,
                    Double,
                    Double,
                    Double,
                    DateTime,
                    Option<Integer>,
                    Option<NavigationalStatus>,
                    Option<Integer>,
                    Option<SpecialManeuver>,
                    Option<AisClass>,
                    Option<AisOrigin>,
                    Option<Integer>,
                    Source>>() {
                // Rebuilds a report from decoded slots. Unboxing slots 1 to 6 into primitive
                // parameters throws NullPointerException if any of them holds null.
                @Override
                public Vessel reverseGet(Tuple15<Integer,
                        Double,
                        Boolean,
                        Double,
                        Double,
                        Double,
                        DateTime,
                        Option<Integer>,
                        Option<NavigationalStatus>,
                        Option<Integer>,
                        Option<SpecialManeuver>,
                        Option<AisClass>,
                        Option<AisOrigin>,
                        Option<Integer>,
                        Source> t) {
                    return new Vessel(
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
                            t._15
                    );
                }

                // Boxes the primitive fields for encoding, in the same order as reverseGet and the
                // key list below.
                @Override
                public Tuple15<Integer, Double, Boolean, Double, Double, Double, DateTime, Option<Integer>, Option<NavigationalStatus>, Option<Integer>, Option<SpecialManeuver>, Option<AisClass>, Option<AisOrigin>, Option<Integer>, Source> get(Vessel v) {
                    return new Tuple15<>(
                            v.mmsi,
                            v.speedOverGround,
                            v.highAccuracy,
                            v.longitude,
                            v.latitude,
                            v.courseOverGround,
                            v.received,
                            v.trueHeading,
                            v.navigationalStatus,
                            v.rateOfTurn,
                            v.maneuvreIndicator,
                            v.aisClass,
                            v.aisOrigin,
                            v.feed,
                            v.source
                    );
                }
            };

    /**
     * Keys are matched to tuple slots by position, not by name, so this order must follow the
     * constructor, where longitude comes before latitude. A new field needs the constructor, the
     * tuple type, both ISO methods and this list changed together.
     */
    public static final JsonCodec<Vessel> CODEC = Codecs.codec(
            ISO,
            NamedJsonCodec.of("mmsi", Codecs.CInt),
            NamedJsonCodec.of("speedOverGround", Codecs.CDouble),
            NamedJsonCodec.of("highAccuracy", Codecs.CBoolean),
            NamedJsonCodec.of("longitude", Codecs.CDouble),
            NamedJsonCodec.of("latitude", Codecs.CDouble),
            NamedJsonCodec.of("courseOverGround", Codecs.CDouble),
            NamedJsonCodec.of("received", JsonCodecs.dateTimeCodec),
            NamedJsonCodec.of("trueHeading", Codecs.OptionCodec(Codecs.CInt)),
            NamedJsonCodec.of("navigationalStatus", Codecs.OptionCodec(NavigationalStatus.CODEC)),
            NamedJsonCodec.of("rateOfTurn", Codecs.OptionCodec(Codecs.CInt)),
            NamedJsonCodec.of("maneuvreIndicator", Codecs.OptionCodec(SpecialManeuver.CODEC)),
            NamedJsonCodec.of("aisClass", Codecs.OptionCodec(AisClass.CODEC)),
            NamedJsonCodec.of("aisOrigin", Codecs.OptionCodec(AisOrigin.CODEC)),
            NamedJsonCodec.of("feed", Codecs.OptionCodec(Codecs.CInt)),
            NamedJsonCodec.of("source", Source.CODEC)
    );
}
