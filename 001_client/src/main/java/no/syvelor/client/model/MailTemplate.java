/*
 * Mail template record with an id, the owning user, a name and the subject and body text. ISO
 * flattens it to a Tuple5 in field order, and CODEC maps each slot to a snake_case JSON key in
 * that same order.
 */
package no.syvelor.client.model;

import io.vavr.Tuple;
import io.vavr.Tuple5;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.codec.NamedJsonCodec;

/**
 * Subject and body of a mail, named and owned by userId.
 */
public class MailTemplate {
  public final int id;
  public final int userId;
  public final String name;
  public final String subject;
  public final String body;

  public MailTemplate(int id, int userId, String name, String subject, String body) {
    this.id = id;
    this.userId = userId;
    this.name = name;
    this.subject = subject;
    this.body = body;
  }

  //@formatter:off
  public static final Iso<MailTemplate, Tuple5<Integer, Integer, String, String, String>> ISO =
    new Iso<MailTemplate, Tuple5<Integer, Integer, String, String, String>>() {
      // Slots _3 to _5 are all Strings, so a mix-up between name, subject and body would still
      // compile; keep the order in line with get and CODEC.
      public MailTemplate reverseGet(Tuple5<Integer, Integer, String, String, String> a) {
        return new MailTemplate(a._1, a._2, a._3, a._4, a._5); }
      // Returns id, userId, name, subject and body in that order; CODEC relies on it.
      public Tuple5<Integer, Integer, String, String, String> get(MailTemplate x) {
        return Tuple.of(x.id, x.userId, x.name, x.subject, x.body);
      }
    };

  @Override
  public String toString() {
    return String.format("MailTemplate(%s,%s,%s,%s,%s)", id, userId, name, subject, body);
  }

  /**
   * All five keys are required and use CInt or CString, so a missing field or a null makes
   * decoding fail; user_id carries userId.
   */
  public static final JsonCodec<MailTemplate> CODEC = Codecs.codec(ISO,
    NamedJsonCodec.of("id", Codecs.CInt),
    NamedJsonCodec.of("user_id", Codecs.CInt),
    NamedJsonCodec.of("name", Codecs.CString),
    NamedJsonCodec.of("subject", Codecs.CString),
    NamedJsonCodec.of("body", Codecs.CString)
  );
  //@formatter:on
}
