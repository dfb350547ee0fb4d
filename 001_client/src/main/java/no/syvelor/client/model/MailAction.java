/*
 * Links one event to an SMS-style catalog and template pair for mail, as three integer ids. ISO
 * turns the object into a Tuple3 of (eventId, catalogId, templateId), and CODEC names those slots
 * in the same order as snake_case JSON keys.
 */
package no.syvelor.client.model;

import io.vavr.Tuple;
import io.vavr.Tuple3;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.codec.NamedJsonCodec;

/**
 * Mails the template to the recipients of the catalog when the event fires.
 */
public class MailAction {
  public final int eventId;
  public final int catalogId;
  public final int templateId;

  public MailAction(int eventId, int catalogId, int templateId) {
    this.eventId = eventId;
    this.catalogId = catalogId;
    this.templateId = templateId;
  }

  //@formatter:off
  public static final Iso<MailAction, Tuple3<Integer, Integer, Integer>> ISO =
    new Iso<MailAction, Tuple3<Integer, Integer, Integer>>() {
      // Tuple slots are read positionally; _2 is catalogId and _3 is templateId.
      public MailAction reverseGet(Tuple3<Integer, Integer, Integer> a) {
        return new MailAction(a._1, a._2, a._3); }
      // The order here must match both reverseGet and the key list in CODEC.
      public Tuple3<Integer, Integer, Integer> get(MailAction x) {
        return Tuple.of(x.eventId, x.catalogId, x.templateId);
      }
    };

  @Override
  public String toString() {
    return String.format("MailAction(%s,%s,%s)", eventId, catalogId, templateId);
  }

  /**
   * Each id is a plain JSON integer, so a missing key or a null fails decoding rather than giving
   * a default.
   */
  public static final JsonCodec<MailAction> CODEC = Codecs.codec(ISO,
    NamedJsonCodec.of("event_id", Codecs.CInt),
    NamedJsonCodec.of("catalog_id", Codecs.CInt),
    NamedJsonCodec.of("template_id", Codecs.CInt)
  );
  //@formatter:on
}
