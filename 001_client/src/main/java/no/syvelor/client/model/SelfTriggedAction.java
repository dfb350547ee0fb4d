/*
 * Marks an event as self-triggered, with an optional message. ISO maps it to a Tuple2 of (eventId,
 * message), and CODEC reads the keys event_id and message in that order.
 */
package no.syvelor.client.model;

import io.vavr.Tuple;
import io.vavr.Tuple2;
import io.vavr.control.Option;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.codec.NamedJsonCodec;

/**
 * Marks the event as one the user triggers; the message, if any, is shown when it fires.
 */
public class SelfTriggedAction {
  public final int eventId;
  /**
   * none means no message, which keeps null out of the field.
   */
  public final Option<String> message;

  public SelfTriggedAction(int eventId, Option<String> message) {
    this.eventId = eventId;
    this.message = message;
  }

  //@formatter:off
  public static final Iso<SelfTriggedAction, Tuple2<Integer, Option<String>>> ISO =
    new Iso<SelfTriggedAction, Tuple2<Integer, Option<String>>>() {
      // Slot _2 is already an Option, so it is passed on as it is.
      public SelfTriggedAction reverseGet(Tuple2<Integer, Option<String>> a) {
        return new SelfTriggedAction(a._1, a._2); }
      public Tuple2<Integer, Option<String>> get(SelfTriggedAction x) {
        return Tuple.of(x.eventId, x.message);
      }
    };

  @Override
  public String toString() {
    return String.format("SelfTriggedAction(%s,%s)", eventId, message);
  }

  /**
   * OptionCodec decodes a JSON null message to none; for example, {"event_id":3,"message":null}
   * gives SelfTriggedAction(3, None).
   */
  public static final JsonCodec<SelfTriggedAction> CODEC = Codecs.codec(ISO,
    NamedJsonCodec.of("event_id", Codecs.CInt),
    NamedJsonCodec.of("message", Codecs.OptionCodec(Codecs.CString))
  );
  //@formatter:on
}
