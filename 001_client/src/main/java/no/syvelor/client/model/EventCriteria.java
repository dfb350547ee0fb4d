/*
 * Holds the filter settings an Event carries: allowed AIS classes, optional ship type, time and
 * length thresholds, a docked-to-start flag and a set of flag-state strings. Its Iso flattens
 * these into a Tuple7, and CODEC binds each position to a snake_case JSON key, so reordering
 * fields means changing the constructor, the Iso and CODEC together. The two sets are encoded
 * through JsonCodecs.setCodec, with AisClass values handled by AisClass.CODEC.
 */
package no.syvelor.client.model;

import io.vavr.Tuple;
import io.vavr.Tuple7;
import io.vavr.collection.Set;
import io.vavr.control.Option;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.codec.NamedJsonCodec;

import no.syvelor.client.json.JsonCodecs;

public class EventCriteria {
  /**
   * Encoded element by element with AisClass.CODEC under the key ais_classes.
   */
  public final Set<AisClass> aisClasses;
  public final Option<Integer> shipType;
  public final Option<Integer> minAreaTime;
  public final Option<Integer> minOutsideTime;
  /**
   * Boxed Boolean, passed through the Iso unchanged and encoded with Codecs.CBoolean; unlike the
   * numeric thresholds it is not wrapped in Option.
   */
  public final Boolean dockedToStart;
  public final Option<Integer> minLength;
  public final Set<String> flagStates; // TODO FlagState?

  public EventCriteria(Set<AisClass> aisClasses, Option<Integer> shipType, Option<Integer> minAreaTime, Option<Integer> minOutsideTime, Boolean dockedToStart, Option<Integer> minLength, Set<String> flagStates) {
    this.aisClasses = aisClasses;
    this.shipType = shipType;
    this.minAreaTime = minAreaTime;
    this.minOutsideTime = minOutsideTime;
    this.dockedToStart = dockedToStart;
    this.minLength = minLength;
    this.flagStates = flagStates;
  }

  //@formatter:off
  public static final Iso<EventCriteria, Tuple7<Set<AisClass>, Option<Integer>, Option<Integer>, Option<Integer>, Boolean, Option<Integer>, Set<String>>> ISO =
    new Iso<EventCriteria, Tuple7<Set<AisClass>, Option<Integer>, Option<Integer>, Option<Integer>, Boolean, Option<Integer>, Set<String>>>() {
      public EventCriteria reverseGet(Tuple7<Set<AisClass>, Option<Integer>, Option<Integer>, Option<Integer>, Boolean, Option<Integer>, Set<String>> a) {
        return new EventCriteria(a._1, a._2, a._3, a._4, a._5, a._6, a._7); }
      public Tuple7<Set<AisClass>, Option<Integer>, Option<Integer>, Option<Integer>, Boolean, Option<Integer>, Set<String>> get(EventCriteria e) {
        return Tuple.of(e.aisClasses, e.shipType, e.minAreaTime, e.minOutsideTime, e.dockedToStart, e.minLength, e.flagStates);
      }
    };

  @Override
  public String toString() {
    return String.format("EventCriteria(%s,%s,%s,%s,%s,%s,%s)", aisClasses, shipType, minAreaTime, minOutsideTime, dockedToStart, minLength, flagStates);
  }

  /**
   * The Java names and JSON keys differ for the time fields: minAreaTime is min_time_in_area and
   * minOutsideTime is min_time_outside_area.
   */
  public static final JsonCodec<EventCriteria> CODEC = Codecs.codec(ISO
  , NamedJsonCodec.of("ais_classes", JsonCodecs.setCodec(AisClass.CODEC))
  , NamedJsonCodec.of("ship_type", Codecs.OptionCodec(Codecs.CInt))
  , NamedJsonCodec.of("min_time_in_area", Codecs.OptionCodec(Codecs.CInt))
  , NamedJsonCodec.of("min_time_outside_area", Codecs.OptionCodec(Codecs.CInt))
  , NamedJsonCodec.of("docked_to_start", Codecs.CBoolean)
  , NamedJsonCodec.of("min_length", Codecs.OptionCodec(Codecs.CInt))
  , NamedJsonCodec.of("flag_states", JsonCodecs.setCodec(Codecs.CString))
  );
  //@formatter:on
}
