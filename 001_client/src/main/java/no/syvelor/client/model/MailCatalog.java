/*
 * Immutable named catalog owned by a user that holds a set of integer recipient ids, with a Tuple4
 * Iso and a JSON codec. Decoding fills the tuple from the keyed fields in order and reverseGet
 * builds the catalog; encoding reverses that path through get.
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

public class MailCatalog {
  public final int id;
  public final int userId;
  public final String name;
  /**
   * A set of ints encoded through JsonCodecs.setCodec under the key recepients, spelled the same
   * as the field.
   */
  public final Set<Integer> recepients;

  public MailCatalog(int id, int userId, String name, Set<Integer> recepients) {
    this.id = id;
    this.userId = userId;
    this.name = name;
    this.recepients = recepients;
  }
  //@formatter:off
  public static final Iso<MailCatalog, Tuple4<Integer, Integer, String, Set<Integer>>> ISO =
    new Iso<MailCatalog, Tuple4<Integer, Integer, String, Set<Integer>>>() {
      public MailCatalog reverseGet(Tuple4<Integer, Integer, String, Set<Integer>> a) {
        return new MailCatalog(a._1, a._2, a._3, a._4); }
      public Tuple4<Integer, Integer, String, Set<Integer>> get(MailCatalog c) {
        return Tuple.of(c.id, c.userId, c.name, c.recepients);
      }
    };

  /**
   * The order of entries matches the Tuple4 positions id, userId, name, recepients built in get.
   */
  public static final JsonCodec<MailCatalog> CODEC = Codecs.codec(ISO,
    NamedJsonCodec.of("id", Codecs.CInt),
    NamedJsonCodec.of("user_id", Codecs.CInt),
    NamedJsonCodec.of("name", Codecs.CString),
    NamedJsonCodec.of("recepients", JsonCodecs.setCodec(Codecs.CInt))
  );
  //@formatter:on
}
