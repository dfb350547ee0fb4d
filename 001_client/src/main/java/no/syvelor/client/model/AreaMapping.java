/*
 * Links an area id to an id in an external provider's system for a given user, and converts that
 * link to and from JSON. The nested Provider enum has its own String Iso, which the outer CODEC
 * uses for the external_provider field. The outer Iso and CODEC then map the four fields through a
 * Tuple4 in the same order.
 */
package no.syvelor.client.model;

import io.vavr.Tuple;
import io.vavr.Tuple4;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.codec.NamedJsonCodec;

public class AreaMapping {
  public final int areaId;
  public final String externalAreaId;
  public final Provider provider;
  public final int userId;

  /**
   * The area parameter is stored as areaId and is written under the JSON key area_id.
   */
  public AreaMapping(int area, String externalAreaId, Provider provider, int userId) {
    this.areaId = area;
    this.externalAreaId = externalAreaId;
    this.provider = provider;
    this.userId = userId;
  }

  public static enum Provider {
    SSN_NORWAY;
    //@formatter:off
    public final static Iso<Provider, String> ISO = new Iso<Provider, String>() {
      public Provider reverseGet(String s) { // TODO strategy pattern and all..
        return SSN_NORWAY;
      }
      // Every provider encodes to the string ssnnor; with one constant this covers the whole enum.
      public String get(Provider p) {
        return "ssnnor";
      }
    };
    /**
     * ISO maps Provider to String, so its reverse maps String to Provider, which xmapi applies
     * over the plain string codec to yield a codec for Provider.
     */
    public final static JsonCodec<Provider> CODEC = Codecs.CString.xmapi(ISO.reverse());
    //@formatter:on
  }

  //@formatter:off
  public static final Iso<AreaMapping, Tuple4<Integer, String, Provider, Integer>> ISO =
    new Iso<AreaMapping, Tuple4<Integer, String, Provider, Integer>>() {
      public AreaMapping reverseGet(Tuple4<Integer, String, Provider, Integer> m) {
        return new AreaMapping(m._1, m._2, m._3, m._4); }
      public Tuple4<Integer, String, Provider, Integer> get(AreaMapping am) {
        return Tuple.of(am.areaId, am.externalAreaId, am.provider, am.userId);
      }
    };

  /**
   * Provider goes through Provider.CODEC rather than its enum name, so SSN_NORWAY appears in the
   * JSON as ssnnor.
   */
  public static final JsonCodec<AreaMapping> CODEC = Codecs.codec(ISO
  , NamedJsonCodec.of("area_id", Codecs.CInt)
  , NamedJsonCodec.of("external_area_id", Codecs.CString)
  , NamedJsonCodec.of("external_provider", Provider.CODEC)
  , NamedJsonCodec.of("user_id", Codecs.CInt)
  );

  @Override
  public String toString() {
    return String.format("AreaMapping(%s,%s,%s,%s)", areaId, externalAreaId, provider, userId);
  }
  //@formatter:on
}
