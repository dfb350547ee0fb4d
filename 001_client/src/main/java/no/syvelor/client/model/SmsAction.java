/*
 * Ties one event to an SMS catalog and template, as three integer ids. ISO turns it into a Tuple3
 * of (eventId, catalogId, templateId), and CODEC names those slots with snake_case keys in the
 * same order.
 */
package no.syvelor.client.model;

import io.vavr.Tuple;
import io.vavr.Tuple3;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.codec.NamedJsonCodec;

/**
 * Sends the template to the recipients of the catalog when the event fires.
 */
public class SmsAction {
  public final int eventId;
  public final int catalogId;
  public final int templateId;

  public SmsAction(int eventId, int catalogId, int templateId) {
    this.eventId = eventId;
    this.catalogId = catalogId;
    this.templateId = templateId;
  }

  //@formatter:off
  public static final Iso<SmsAction, Tuple3<Integer, Integer, Integer>> ISO =
    new Iso<SmsAction, Tuple3<Integer, Integer, Integer>>() {
      // Reads the tuple by position, so _2 must stay catalogId and _3 must stay templateId.
      public SmsAction reverseGet(Tuple3<Integer, Integer, Integer> a) {
        return new SmsAction(a._1, a._2, a._3); }
      // All three slots are Integers, so a swap would still compile; keep this order in line with
      // CODEC.
      public Tuple3<Integer, Integer, Integer> get(SmsAction x) {
        return Tuple.of(x.eventId, x.catalogId, x.templateId);
      }
    };

  @Override
  public String toString() {
    return String.format("SmsAction(%s,%s,%s)", eventId, catalogId, templateId);
  }

  /**
   * For example, {"event_id":1,"catalog_id":2,"template_id":3} decodes to SmsAction(1,2,3).
   */
  public static final JsonCodec<SmsAction> CODEC = Codecs.codec(ISO,
    NamedJsonCodec.of("event_id", Codecs.CInt),
    NamedJsonCodec.of("catalog_id", Codecs.CInt),
    NamedJsonCodec.of("template_id", Codecs.CInt)
  );
  //@formatter:on
}
