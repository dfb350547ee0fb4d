/*
 * Holds a vessel's MMSI together with an optional flag, gross tonnage and email, and converts it
 * to and from JSON. The conversion goes through a Tuple4 Iso whose slot order matches the codec's
 * keys.
 */
package no.syvelor.client.model;

import io.vavr.Tuple;
import io.vavr.Tuple4;
import io.vavr.control.Option;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;

import static net.hamnaberg.json.codec.NamedJsonCodec.of;

/**
 * Basic information about a vessel.
 */
public class VesselInfoCommon {

    /**
     * A primitive int and required here, unlike the optional mmsi in VesselInfo, so the codec
     * reads it with the plain int codec.
     */
    public final int mmsi;

    public final Option<String> flag;

    public final Option<Integer> grossTonnage;

    public final Option<String> email;

    public VesselInfoCommon(int mmsi,  Option<String> flag, Option<Integer> grossTonnage, Option<String> email) {
        this.mmsi = mmsi;
        this.flag = flag;
        this.grossTonnage = grossTonnage;
        this.email = email;
    }

    /**
     * Boxes mmsi into the tuple's Integer slot on get and unboxes it on reverseGet, so a null
     * Integer in slot 1 would throw when the constructor unboxes it.
     */
    private static final Iso<VesselInfoCommon,Tuple4<Integer,Option<String>,Option<Integer>,Option<String>>> ISO = new Iso<VesselInfoCommon, Tuple4<Integer, Option<String>, Option<Integer>, Option<String>>>() {
        public VesselInfoCommon reverseGet(Tuple4<Integer,Option<String>,Option<Integer>,Option<String>> t) { return new VesselInfoCommon(t._1,t._2,t._3,t._4); }
        public Tuple4<Integer,Option<String>,Option<Integer>,Option<String>> get(VesselInfoCommon vic) { return Tuple.of(vic.mmsi,vic.flag,vic.grossTonnage,vic.email); }
    };

    public static final JsonCodec<VesselInfoCommon> CODEC = Codecs.codec(
            VesselInfoCommon.ISO,
            of("mmsi", Codecs.CInt),
            of("flag", Codecs.OptionCodec(Codecs.CString)),
            of("gross_tonnage",Codecs.OptionCodec(Codecs.CInt)),
            of("email", Codecs.OptionCodec(Codecs.CString)));
}
