/*
 * Bundles the four lists of actions that belong to events and converts them to and from one JSON
 * object with a list under each key. ISO maps the object to a Tuple4 in the fixed order sms, mail,
 * push, self-trigged. CODEC pairs each tuple slot with its JSON key and element codec in that same
 * order. Each list may hold actions for several events, since every action carries its own
 * eventId.
 */
package no.syvelor.client.model;

import io.vavr.Tuple;
import io.vavr.Tuple4;
import io.vavr.collection.List;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.codec.NamedJsonCodec;

/**
 * The notification actions of one event, or of all events when read with "*", one list per kind.
 */
public class EventActions {
  public final List<SmsAction> smsActions;
  public final List<MailAction> mailActions;
  public final List<PushAction> pushActions;
  public final List<SelfTriggedAction> selfTriggedActions;

  public EventActions(List<SmsAction> smsActions, List<MailAction> mailActions, List<PushAction> pushActions, List<SelfTriggedAction> selfTriggedActions) {
    this.smsActions = smsActions;
    this.mailActions = mailActions;
    this.pushActions = pushActions;
    this.selfTriggedActions = selfTriggedActions;
  }

  //@formatter:off
  public static final Iso<EventActions, Tuple4<List<SmsAction>, List<MailAction>, List<PushAction>, List<SelfTriggedAction>>> ISO =
    new Iso<EventActions, Tuple4<List<SmsAction>, List<MailAction>, List<PushAction>, List<SelfTriggedAction>>>() {
      // Builds the object from a decoded tuple; slot _1 is sms and _4 is self-trigged, matching
      // the key order in CODEC.
      public EventActions reverseGet(Tuple4<List<SmsAction>, List<MailAction>, List<PushAction>, List<SelfTriggedAction>> a) {
        return new EventActions(a._1, a._2, a._3, a._4); }
      // Must return the lists in the same order as reverseGet reads them, or encoding would put
      // them under the wrong JSON keys.
      public Tuple4<List<SmsAction>, List<MailAction>, List<PushAction>, List<SelfTriggedAction>> get(EventActions ea) {
        return Tuple.of(ea.smsActions, ea.mailActions, ea.pushActions, ea.selfTriggedActions);
      }
    };

  @Override
  public String toString() {
    return String.format("EventActions(%s,%s,%s,%s)", smsActions, mailActions, pushActions, selfTriggedActions);
  }

  /**
   * The keys are listed in tuple order, so swapping two lines would decode one list under
   * another's key; if two lists swap types, they no longer compile.
   */
  public static final JsonCodec<EventActions> CODEC = Codecs.codec(ISO,
    NamedJsonCodec.of("sms_actions", Codecs.listCodec(SmsAction.CODEC)),
    NamedJsonCodec.of("mail_actions", Codecs.listCodec(MailAction.CODEC)),
    NamedJsonCodec.of("push_actions", Codecs.listCodec(PushAction.CODEC)),
    NamedJsonCodec.of("self_trigged_actions", Codecs.listCodec(SelfTriggedAction.CODEC))
  );
  //@formatter:on
}
