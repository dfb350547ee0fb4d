/*
 * Holds one immutable record of vessel data, mostly optional values, and converts it to and from
 * JSON. The JSON codec goes through a private Iso that turns a VesselInfo into a fifteen-slot
 * tuple, in which the nested Dimensions is split into four separate optional distances. Reading
 * back joins those four into one Dimensions only when all of them are present. The named field
 * codecs in CODEC must stay in the same order as the tuple slots of the Iso, because the codec
 * pairs them by position.
 */
package no.syvelor.client.model;

import io.vavr.Tuple;
import io.vavr.Tuple4;
import io.vavr.control.Option;

import java.util.UUID;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.util.Tuple15;

import no.syvelor.client.json.JsonCodecs;

import org.joda.time.DateTime;

import static net.hamnaberg.json.codec.Codecs.OptionCodec;
import static net.hamnaberg.json.codec.NamedJsonCodec.of;

/**
 * Basic information about a vessel.
 */
public class VesselInfo {

    /**
     * Four distances toward bow, stern, port and starboard, stored as boxed Doubles that the
     * constructor takes without checks.
     */
    public static class Dimensions {
        public final Double bowDistance;
        public final Double sternDistance;
        public final Double portDistance;
        public final Double starboardDistance;

        public Dimensions(Double bowDistance, Double sternDistance, Double portDistance, Double starboardDistance) {
            this.bowDistance = bowDistance;
            this.sternDistance = sternDistance;
            this.portDistance = portDistance;
            this.starboardDistance = starboardDistance;
        }

        @Override
        public String toString() {
            return String.format("Dimensions(%s,%s,%s,%s)", bowDistance, sternDistance, portDistance, starboardDistance);
        }

        /**
         * Builds a Dimensions only if every distance is present, because the nested flatMap chain
         * stops at the first empty Option. For example, bow 10.0, stern 20.0, port 3.0 and an
         * empty starboard give an empty result, so one missing distance drops the other three as
         * well.
         */
        public static Option<Dimensions> flatten(
                Option<Double> bowDistance,
                Option<Double> sternDistance,
                Option<Double> portDistance,
                Option<Double> starboardDistance) {
            return bowDistance.flatMap(bow ->
                sternDistance.flatMap(stern -> 
                    portDistance.flatMap(port -> 
                        starboardDistance.map(starboard -> new Dimensions(bow,stern,port,starboard))
                    )
                )
            );
        }
        /**
         * Maps a Dimensions to a Tuple4 in bow, stern, port, starboard order and back, and CODEC
         * below depends on that same order for its four keys.
         */
        public static final Iso<Dimensions, Tuple4<Double,Double,Double,Double>> ISO = new Iso<Dimensions,Tuple4<Double,Double,Double,Double>>(){
            public Dimensions reverseGet(Tuple4<Double,Double,Double,Double> t) { return new Dimensions(t._1,t._2,t._3,t._4); }
            public Tuple4<Double,Double,Double,Double> get(Dimensions d) { return Tuple.of(d.bowDistance,d.sternDistance,d.portDistance,d.starboardDistance); }
        };

        /**
         * Reads and writes Dimensions as a JSON object with the keys bow, stern, port and
         * starboard, each through the plain double codec rather than OptionCodec, so every encoded
         * object carries all four.
         */
        public static final JsonCodec<Dimensions> CODEC =
                Codecs.codec(Dimensions.ISO,
                    of("bow", Codecs.CDouble),
                    of("stern", Codecs.CDouble),
                    of("port", Codecs.CDouble),
                    of("starboard", Codecs.CDouble));
    }

    /**
     * Required, like received, so the codec handles it as a plain value rather than an Option.
     */
    public final UUID id;
    /**
     * Maritime Mobile Service Identity.
     */
    public final Option<Integer> mmsi;
    /**
     * IMO number.
     */
    public final Option<Integer> imo;

    public final Option<String> name;

    public final Option<String> callsign;

    /**
     * Type of position device.
     */
    public final Option<Integer> typeOfPosDevice;

    public final Option<Double> draught;

    public final Option<String> destination;

    /**
     * Present only as a whole, and in JSON it is spread over four flat distance keys rather than
     * nested; see ISO and CODEC.
     */
    public final Option<Dimensions> dimensions;

    /**
     * Code for specific ship type.
     */
    public final Option<Integer> shipType;

    /**
     * Estimated time of arrival.
     */
    public final Option<DateTime> eta;

    public final DateTime received;

    /**
     * Stores each argument as given, without null checks or validation.
     */
    public VesselInfo(UUID id,Option<Integer> mmsi, Option<Integer> imo, Option<String> name, Option<String> callsign, Option<Integer> typeOfPosDevice,
        Option<Double> draught, Option<String> destination, Option<Dimensions> dimensions, Option<Integer> shipType, Option<DateTime> eta,
        DateTime received) {
        this.id = id;
        this.mmsi = mmsi;
        this.imo = imo;
        this.name = name;
        this.callsign = callsign;
        this.typeOfPosDevice = typeOfPosDevice;
        this.draught = draught;
        this.destination = destination;
        this.dimensions = dimensions;
        this.shipType = shipType;
        this.eta = eta;
        this.received = received;
    }

    @Override
    public String toString() {
        return String.format("VesselInfo(%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s)",
            mmsi,imo,name,callsign,typeOfPosDevice,draught,destination,dimensions,shipType,eta,received);
    }

    /**
     * Private Iso that only CODEC uses. Slots 1 to 8 and 13 to 15 carry the fields unchanged,
     * while slots 9 to 12 hold the bow, stern, port and starboard distances taken out of
     * dimensions.
     */
    private static final Iso<VesselInfo, Tuple15<UUID, Option<Integer>,Option<Integer>,Option<String>,Option<String>,Option<Integer>,
            Option<Double>,Option<String>,Option<Double>,Option<Double>,Option<Double>,Option<Double>,Option<Integer>,Option<DateTime>,DateTime>> ISO = new Iso<VesselInfo,Tuple15<UUID, Option<Integer>,Option<Integer>,Option<String>,Option<String>,Option<Integer>,Option<Double>,Option<String>,Option<Double>,Option<Double>,Option<Double>,Option<Double>,Option<Integer>,Option<DateTime>,DateTime>>() {
        public VesselInfo reverseGet(Tuple15<UUID, Option<Integer>,Option<Integer>,Option<String>,Option<String>,Option<Integer>,Option<Double>,Option<String>,Option<Double>,Option<Double>,Option<Double>,Option<Double>,Option<Integer>,Option<DateTime>,DateTime> t) { 
            // Rebuilds dimensions with Dimensions.flatten, so a tuple whose four distance slots
            // are not all filled gives an empty dimensions, even when some of the distances were
            // set.
            return new VesselInfo(t._1,t._2,t._3,t._4,t._5,t._6,t._7,t._8,Dimensions.flatten(t._9,t._10,t._11,t._12),t._13,t._14,t._15); 
        }
        public Tuple15<UUID, Option<Integer>,Option<Integer>,Option<String>,Option<String>,Option<Integer>,Option<Double>,Option<String>,Option<Double>,Option<Double>,Option<Double>,Option<Double>,Option<Integer>,Option<DateTime>,DateTime> get(VesselInfo vi) { 
            // Splits dimensions into four Options with map, so an empty dimensions gives four
            // empty slots and a present one gives four filled slots.
            return new Tuple15<UUID, Option<Integer>,Option<Integer>,Option<String>,Option<String>,Option<Integer>,Option<Double>,Option<String>,Option<Double>,Option<Double>,Option<Double>,Option<Double>,Option<Integer>,Option<DateTime>,DateTime>(
                    vi.id,vi.mmsi,vi.imo,vi.name,vi.callsign,vi.typeOfPosDevice,vi.draught,vi.destination,
                    vi.dimensions.map(d -> d.bowDistance), vi.dimensions.map(d -> d.sternDistance),
                    vi.dimensions.map(d -> d.portDistance), vi.dimensions.map(d -> d.starboardDistance),
                    vi.shipType,vi.eta,vi.received); 
        }
    };

    /**
     * Keys are listed in the same order as the Iso's tuple slots, and reordering one here without
     * changing ISO would pair a same-typed key, such as bow_distance and stern_distance, with the
     * wrong field.
     */
    public static final JsonCodec<VesselInfo> CODEC = Codecs.codec(VesselInfo.ISO
            , of("id", Codecs.CUUID)
            , of("mmsi", OptionCodec(Codecs.CInt))
            , of("imo", OptionCodec(Codecs.CInt))
            , of("name", OptionCodec(Codecs.CString))
            , of("callsign", OptionCodec(Codecs.CString))
            , of("pos_device", OptionCodec(Codecs.CInt))
            , of("draught", OptionCodec(Codecs.CDouble))
            , of("destination", OptionCodec(Codecs.CString))
            , of("bow_distance",OptionCodec(Codecs.CDouble))
            , of("stern_distance", OptionCodec(Codecs.CDouble))
            , of("port_distance", OptionCodec(Codecs.CDouble))
            , of("starboard_distance", OptionCodec(Codecs.CDouble))
            , of("ship_type", OptionCodec(Codecs.CInt))
            , of("eta", OptionCodec(JsonCodecs.dateTimeCodec))
            , of("received",JsonCodecs.dateTimeCodec)
        );

}
