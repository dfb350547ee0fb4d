/*
 * Immutable area record holding an id, a name, a JTS polygon and an owning user id. The Iso turns
 * an Area into a four-tuple and back, and CODEC pairs each tuple position with a named JSON field,
 * so the Iso and CODEC must keep the same order.
 */
package no.syvelor.client.model;

import com.vividsolutions.jts.geom.Polygon;

import io.vavr.Tuple;
import io.vavr.Tuple4;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.codec.NamedJsonCodec;

import no.syvelor.client.json.JsonCodecs;

public class Area {
  public final int id;
  public final String name;
  public final Polygon polygon;
  public final int userId;

  public Area(int id, String name, Polygon polygon, int userId) {
    this.id = id;
    this.name = name;
    this.polygon = polygon;
    this.userId = userId;
  }

  //@formatter:off
  public static final Iso<Area, Tuple4<Integer, String, Polygon, Integer>> ISO =
    new Iso<Area, Tuple4<Integer, String, Polygon, Integer>>() {
      // Unboxes the Integer components into int fields, so a null id or user id in the tuple
      // throws NullPointerException.
      public Area reverseGet(Tuple4<Integer, String, Polygon, Integer> a) {
        return new Area(a._1, a._2, a._3, a._4); }
      public Tuple4<Integer, String, Polygon, Integer> get(Area a) {
        return Tuple.of(a.id, a.name, a.polygon, a.userId);
      }
    };

  @Override
  public String toString() {
    return String.format("Area(%s,%s,%s,%s)", id, name, polygon, userId);
  }

  /**
   * The polygon goes through JsonCodecs.polygonCodec, and userId travels under the JSON key user,
   * not user_id as in the other models here.
   */
  public static final JsonCodec<Area> CODEC = Codecs.codec(ISO,
    NamedJsonCodec.of("id", Codecs.CInt)
  , NamedJsonCodec.of("name", Codecs.CString)
  , NamedJsonCodec.of("polygon", JsonCodecs.polygonCodec)
  , NamedJsonCodec.of("user", Codecs.CInt)
  );
  //@formatter:on
}
