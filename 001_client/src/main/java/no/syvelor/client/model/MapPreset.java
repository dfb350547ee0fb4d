/*
 * Saved map view for a user: a name, a centre as latitude and longitude doubles, and an int zoom
 * level. A private Tuple6 Iso flattens the preset for CODEC, which binds each position to a JSON
 * key, so outside code reaches that mapping only through CODEC.
 */
package no.syvelor.client.model;

import io.vavr.Tuple;
import io.vavr.Tuple6;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.codec.NamedJsonCodec;

public class MapPreset {
  public final int id;
  public final int userId;
  public final String name;
  public final double lat;
  public final double lon;
  public final int zoom;

  public MapPreset(int id, int userId, String name, double lat, double lon, int zoom) {
    this.id = id;
    this.userId = userId;
    this.name = name;
    this.lat = lat;
    this.lon = lon;
    this.zoom = zoom;
  }

  //@formatter:off
  private static final Iso<MapPreset, Tuple6<Integer, Integer, String, Double, Double, Integer>> ISO =
    new Iso<MapPreset, Tuple6<Integer, Integer, String, Double, Double, Integer>>() {
      // Unboxes the Integer and Double components into primitive fields, so a null in any position
      // but name throws NullPointerException.
      public MapPreset reverseGet(Tuple6<Integer, Integer, String, Double, Double, Integer> a) {
        return new MapPreset(a._1, a._2, a._3, a._4, a._5, a._6); }
      public Tuple6<Integer, Integer, String, Double, Double, Integer> get(MapPreset mp) {
        return Tuple.of(mp.id, mp.userId, mp.name, mp.lat, mp.lon, mp.zoom);
      }
    };

  /**
   * lat and lon use Codecs.CDouble and zoom uses Codecs.CInt; the entry order must match the
   * Tuple6 built in get.
   */
  public static final JsonCodec<MapPreset> CODEC = Codecs.codec(ISO,
    NamedJsonCodec.of("id", Codecs.CInt),
    NamedJsonCodec.of("user_id", Codecs.CInt),
    NamedJsonCodec.of("name", Codecs.CString),
    NamedJsonCodec.of("lat", Codecs.CDouble),
    NamedJsonCodec.of("lon", Codecs.CDouble),
    NamedJsonCodec.of("zoom", Codecs.CInt)
  );
  //@formatter:on
}
