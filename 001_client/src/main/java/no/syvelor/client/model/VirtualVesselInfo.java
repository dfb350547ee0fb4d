/*
 * Holds a vessel description with its own UUID and a required name, all other details being
 * optional, and converts it to and from JSON. An Iso maps each instance one-to-one onto an
 * eleven-slot tuple in field order, without combining any fields, and CODEC pairs those slots by
 * position with named JSON keys. Dimensions are kept as one Option around a whole
 * VesselInfo.Dimensions, so either all four distances are present or the whole value is empty.
 */
package no.syvelor.client.model;

import io.vavr.control.Option;

import java.util.UUID;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.util.Tuple11;

import static net.hamnaberg.json.codec.Codecs.OptionCodec;
import static net.hamnaberg.json.codec.NamedJsonCodec.of;

public class VirtualVesselInfo {
    public final UUID id;
    /**
     * Required here, while the name in VesselInfo is optional.
     */
    public final String name;
    public final Option<Integer> mmsi;
    public final Option<Integer> imo;
    public final Option<String> callSign;
    public final Option<Double> draught;
    public final Option<VesselInfo.Dimensions> dimensions;
    public final Option<Integer> shipType;
    public final Option<Integer> gt;
    public final Option<String> flag;
    public final Option<String> email;

    /**
     * Stores each argument as given, without validation.
     */
    public VirtualVesselInfo(UUID id, String name, Option<Integer> mmsi, Option<Integer> imo, Option<String> callSign,
                             Option<Double> draught, Option<VesselInfo.Dimensions> dimensions, Option<Integer> shipType,
                             Option<Integer> gt, Option<String> flag, Option<String> email) {
        this.id = id;
        this.name = name;
        this.mmsi = mmsi;
        this.imo = imo;
        this.callSign = callSign;
        this.draught = draught;
        this.dimensions = dimensions;
        this.shipType = shipType;
        this.gt = gt;
        this.flag = flag;
        this.email = email;
    }

    @Override
    public String toString() {
        return String.format("VirtualVesselInfo(%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s)",
                id,name,mmsi,imo,callSign,draught,dimensions,shipType,gt,flag,email);
    }

    /**
     * An Iso with no reshaping, where get and reverseGet copy the eleven fields in declaration
     * order. Adding a field therefore means changing the tuple type, both methods and CODEC
     * together.
     */
    public static final Iso<VirtualVesselInfo, Tuple11<UUID,String,Option<Integer>,Option<Integer>,Option<String>,Option<Double>,Option<VesselInfo.Dimensions>,Option<Integer>,Option<Integer>,Option<String>,Option<String>>> ISO = new Iso<VirtualVesselInfo, Tuple11<UUID,String,Option<Integer>,Option<Integer>,Option<String>,Option<Double>,Option<VesselInfo.Dimensions>,Option<Integer>,Option<Integer>,Option<String>,Option<String>>>() {
        public VirtualVesselInfo reverseGet(Tuple11<UUID,String,Option<Integer>,Option<Integer>,Option<String>,Option<Double>,Option<VesselInfo.Dimensions>,Option<Integer>,Option<Integer>,Option<String>,Option<String>> t) {
            return new VirtualVesselInfo(t._1,t._2,t._3,t._4,t._5,t._6,t._7,t._8,t._9,t._10,t._11); }
        public Tuple11<UUID,String,Option<Integer>,Option<Integer>,Option<String>,Option<Double>,Option<VesselInfo.Dimensions>,Option<Integer>,Option<Integer>,Option<String>,Option<String>> get(VirtualVesselInfo v) {
            return new Tuple11<>(v.id,v.name,v.mmsi,v.imo,v.callSign,v.draught,v.dimensions,v.shipType,v.gt,v.flag,v.email); }
    };

    /**
     * The dimension_reference key holds a nested object in the bow, stern, port and starboard form
     * of Dimensions.CODEC. It is wrapped in OptionCodec so the whole object may be empty, unlike
     * the four flat distance keys in VesselInfo.
     */
    public static final JsonCodec<VirtualVesselInfo> CODEC = Codecs.codec(VirtualVesselInfo.ISO,
            of("id", Codecs.CUUID)
            , of("name", Codecs.CString)
            , of("mmsi", OptionCodec(Codecs.CInt))
            , of("imo", OptionCodec(Codecs.CInt))
            , of("callsign", OptionCodec(Codecs.CString))
            , of("draught", OptionCodec(Codecs.CDouble))
            , of("dimension_reference", OptionCodec(VesselInfo.Dimensions.CODEC))
            , of("ship_type", OptionCodec(Codecs.CInt))
            , of("gt", OptionCodec(Codecs.CInt))
            , of("flag", OptionCodec(Codecs.CString))
            , of("email", OptionCodec(Codecs.CString))
    );
}
