/*
 * SMS template record with an id, the owning user, a name and a text. ISO flattens it to a Tuple4
 * in field order, and CODEC maps each slot to a snake_case JSON key in that same order.
 */
package no.syvelor.client.model;

import io.vavr.Tuple;
import io.vavr.Tuple4;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.codec.NamedJsonCodec;

/**
 * Text of an SMS, named and owned by userId.
 */
public class SmsTemplate {
  public final int id;
  public final int userId;
  public final String name;
  public final String text;

  public SmsTemplate(int id, int userId, String name, String text) {
    this.id = id;
    this.userId = userId;
    this.name = name;
    this.text = text;
  }

  //@formatter:off
  public static final Iso<SmsTemplate, Tuple4<Integer, Integer, String, String>> ISO =
    new Iso<SmsTemplate, Tuple4<Integer, Integer, String, String>>() {
      // Slots _3 and _4 are both Strings, so swapping them compiles but exchanges name and text.
      public SmsTemplate reverseGet(Tuple4<Integer, Integer, String, String> a) {
        return new SmsTemplate(a._1, a._2, a._3, a._4); }
      // Returns id, userId, name and text; CODEC and reverseGet use this order.
      public Tuple4<Integer, Integer, String, String> get(SmsTemplate x) {
        return Tuple.of(x.id, x.userId, x.name, x.text);
      }
    };

  @Override
  public String toString() {
    return String.format("SmsTemplate(%s,%s,%s,%s)", id, userId, name, text);
  }

  /**
   * All four keys are required; for example, {"id":2,"user_id":7,"name":"Delay","text":"Late"}
   * decodes to a template named Delay whose text is Late.
   */
  public static final JsonCodec<SmsTemplate> CODEC = Codecs.codec(ISO,
    NamedJsonCodec.of("id", Codecs.CInt),
    NamedJsonCodec.of("user_id", Codecs.CInt),
    NamedJsonCodec.of("name", Codecs.CString),
    NamedJsonCodec.of("text", Codecs.CString)
  );
  //@formatter:on
}
