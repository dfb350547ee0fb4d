/*
 * Push notification action made of an event id and a message text. ISO maps it to a Tuple2 of
 * (eventId, message), and CODEC reads the keys event_id and message in that order.
 */
package no.syvelor.client.model;

import io.vavr.Tuple;
import io.vavr.Tuple2;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.codec.NamedJsonCodec;

/**
 * Pushes the message to the user's devices when the event fires.
 */
public class PushAction {
  public final int eventId;
  public final String message;

  public PushAction(int eventId, String message) {
    this.eventId = eventId;
    this.message = message;
  }

  //@formatter:off
  public static final Iso<PushAction, Tuple2<Integer, String>> ISO =
    new Iso<PushAction, Tuple2<Integer, String>>() {
      // Slot _1 is the event id and _2 is the message.
      public PushAction reverseGet(Tuple2<Integer, String> a) {
        return new PushAction(a._1, a._2); }
      public Tuple2<Integer, String> get(PushAction x) {
        return Tuple.of(x.eventId, x.message);
      }
    };

  @Override
  public String toString() {
    return String.format("PushAction(%s,%s)", eventId, message);
  }

  /**
   * The message uses CString rather than an option, so a null or missing message fails decoding;
   * for an optional message, compare SelfTriggedAction.
   */
  public static final JsonCodec<PushAction> CODEC = Codecs.codec(ISO,
    NamedJsonCodec.of("event_id", Codecs.CInt),
    NamedJsonCodec.of("message", Codecs.CString)
  );
  //@formatter:on
}
