/*
 * Named vessel list owned by a user, holding its vessels as a set of mmsi integers. ISO flattens
 * it to a Tuple4 in field order, and CODEC maps each slot to a snake_case JSON key; the vessels
 * field goes through JsonCodecs.setCodec over integers.
 */
package no.syvelor.client.model;

import io.vavr.Tuple;
import io.vavr.Tuple4;
import io.vavr.collection.Set;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.codec.NamedJsonCodec;

import no.syvelor.client.json.JsonCodecs;

/**
 * Named set of vessels, given by mmsi, owned by userId.
 */
public class VesselList {
  public final int id;
  public final int userId;
  public final String name;
  /**
   * Being a Set, it holds each mmsi at most once, and its iteration order is not the order the
   * numbers were added in.
   */
  public final Set<Integer> vessels;

  public VesselList(int id, int userId, String name, Set<Integer> vessels) {
    this.id = id;
    this.userId = userId;
    this.name = name;
    this.vessels = vessels;
  }

  //@formatter:off
  public static final Iso<VesselList, Tuple4<Integer, Integer, String, Set<Integer>>> ISO =
    new Iso<VesselList, Tuple4<Integer, Integer, String, Set<Integer>>>() {
      // Slot _4 arrives as an already decoded Set, so it is stored without any conversion.
      public VesselList reverseGet(Tuple4<Integer, Integer, String, Set<Integer>> a) {
        return new VesselList(a._1, a._2, a._3, a._4); }
      public Tuple4<Integer, Integer, String, Set<Integer>> get(VesselList vl) {
        return Tuple.of(vl.id, vl.userId, vl.name, vl.vessels);
      }
    };

  @Override
  public String toString() {
    return String.format("VesselList(%s,%s,%s,%s)", id, userId, name, vessels);
  }

  /**
   * For example, {"id":2,"user_id":7,"name":"Ferries","vessels":[257000000]} decodes to a list
   * whose vessels equal HashSet.of(257000000).
   */
  public static final JsonCodec<VesselList> CODEC = Codecs.codec(ISO,
    NamedJsonCodec.of("id", Codecs.CInt),
    NamedJsonCodec.of("user_id", Codecs.CInt),
    NamedJsonCodec.of("name", Codecs.CString),
    NamedJsonCodec.of("vessels", JsonCodecs.setCodec(Codecs.CInt))
  );
  //@formatter:on
}
