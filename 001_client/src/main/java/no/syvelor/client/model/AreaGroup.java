/*
 * Immutable named group owned by a user, holding a set of integer ids, with a tuple Iso and a JSON
 * codec. Decoding reads the four keyed JSON fields into a Tuple4 in field order, and reverseGet
 * turns that tuple into an AreaGroup; encoding runs the same path backwards through get.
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

public class AreaGroup {
  public final int id;
  public final int userId;
  public final String name;
  public final Set<Integer> areas;

  public AreaGroup(int id, int userId, String name, Set<Integer> areas) {
    this.id = id;
    this.userId = userId;
    this.name = name;
    this.areas = areas;
  }
  //@formatter:off
  public static final Iso<AreaGroup, Tuple4<Integer, Integer, String, Set<Integer>>> ISO =
    new Iso<AreaGroup, Tuple4<Integer, Integer, String, Set<Integer>>>() {
      // The tuple order id, userId, name, areas must line up with the four NamedJsonCodec entries
      // in CODEC; the int fields are unboxed, so a null there throws NullPointerException.
      public AreaGroup reverseGet(Tuple4<Integer, Integer, String, Set<Integer>> a) {
        return new AreaGroup(a._1, a._2, a._3, a._4); }
      public Tuple4<Integer, Integer, String, Set<Integer>> get(AreaGroup ag) {
        return Tuple.of(ag.id, ag.userId, ag.name, ag.areas);
      }
    };

  @Override
  public String toString() {
    return String.format("AreaGroup(%s,%s,%s,%s)", id, userId, name, areas);
  }

  /**
   * The areas set is written through JsonCodecs.setCodec over plain ints, so it carries ids only,
   * not nested Area objects.
   */
  public static final JsonCodec<AreaGroup> CODEC = Codecs.codec(ISO,
    NamedJsonCodec.of("id", Codecs.CInt),
    NamedJsonCodec.of("user_id", Codecs.CInt),
    NamedJsonCodec.of("name", Codecs.CString),
    NamedJsonCodec.of("areas", JsonCodecs.setCodec(Codecs.CInt))
  );
  //@formatter:on
}
