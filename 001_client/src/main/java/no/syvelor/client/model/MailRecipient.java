/*
 * Immutable mail recipient owned by a user, with an optional display name and a required mail
 * address, mapped to JSON through a Tuple4 Iso and a keyed codec.
 */
package no.syvelor.client.model;

import io.vavr.Tuple;
import io.vavr.Tuple4;
import io.vavr.control.Option;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.codec.NamedJsonCodec;

public class MailRecipient {
  public final int id;
  public final int userId;
  /**
   * Only this field is optional; it goes through Codecs.OptionCodec under the key name.
   */
  public final Option<String> name;
  public final String mailAddress;

  public MailRecipient(int id, int userId, Option<String> name, String mailAddress) {
    this.id = id;
    this.userId = userId;
    this.name = name;
    this.mailAddress = mailAddress;
  }

  //@formatter:off
  public static final Iso<MailRecipient, Tuple4<Integer, Integer, Option<String>, String>> ISO =
    new Iso<MailRecipient, Tuple4<Integer, Integer, Option<String>, String>>() {
      // id and userId are unboxed from Integer, so a null in either position throws
      // NullPointerException.
      public MailRecipient reverseGet(Tuple4<Integer, Integer, Option<String>, String> a) {
        return new MailRecipient(a._1, a._2, a._3, a._4); }
      public Tuple4<Integer, Integer, Option<String>, String> get(MailRecipient r) {
        return Tuple.of(r.id, r.userId, r.name, r.mailAddress);
      }
    };

  /**
   * Keys are id, user_id, name and mail_address, in the tuple's order.
   */
  public static final JsonCodec<MailRecipient> CODEC = Codecs.codec(ISO,
    NamedJsonCodec.of("id", Codecs.CInt),
    NamedJsonCodec.of("user_id", Codecs.CInt),
    NamedJsonCodec.of("name", Codecs.OptionCodec(Codecs.CString)),
    NamedJsonCodec.of("mail_address", Codecs.CString)
  );
  //@formatter:on
}
