/*
 * Immutable definition of an event tied to an area and a user, with an optional parent,
 * description and vessel list, plus nested EventCriteria. The Iso flattens it to a Tuple8 in
 * constructor order, and CODEC decodes each keyed JSON field into that tuple position before
 * reverseGet builds the Event. The criteria field is delegated to EventCriteria.CODEC, so changes
 * there alter the JSON shape of Event too.
 */
package no.syvelor.client.model;

import io.vavr.Tuple;
import io.vavr.Tuple8;
import io.vavr.control.Option;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.codec.NamedJsonCodec;

public class Event {
  public final int id;
  public final int areaId;
  /**
   * An empty Option rather than null marks an event without a parent; the JSON key for it is
   * parent_id.
   */
  public final Option<Integer> parentEventId;
  public final int userId;
  public final String name;
  public final Option<String> description;
  public final EventCriteria criteria;
  public final Option<Integer> vesselListId;

  public Event(int id, int areaId, Option<Integer> parentEventId, int userId, String name, Option<String> description, EventCriteria criteria, Option<Integer> vesselListId) {
    this.id = id;
    this.areaId = areaId;
    this.parentEventId = parentEventId;
    this.userId = userId;
    this.name = name;
    this.description = description;
    this.criteria = criteria;
    this.vesselListId = vesselListId;
  }

  //@formatter:off
  public static final Iso<Event, Tuple8<Integer, Integer, Option<Integer>, Integer, String, Option<String>, EventCriteria, Option<Integer>>> ISO =
    new Iso<Event, Tuple8<Integer, Integer, Option<Integer>, Integer, String, Option<String>, EventCriteria, Option<Integer>>>() {
      // Components go straight to the constructor in order; the Integer components for id, areaId
      // and userId are unboxed, so nulls there throw NullPointerException.
      public Event reverseGet(Tuple8<Integer, Integer, Option<Integer>, Integer, String, Option<String>, EventCriteria, Option<Integer>> a) {
        return new Event(a._1, a._2, a._3, a._4, a._5, a._6, a._7, a._8); }
      public Tuple8<Integer, Integer, Option<Integer>, Integer, String, Option<String>, EventCriteria, Option<Integer>> get(Event e) {
        return Tuple.of(e.id, e.areaId, e.parentEventId, e.userId, e.name, e.description, e.criteria, e.vesselListId);
      }
    };

  @Override
  public String toString() {
    return String.format("Event(%s,%s,%s,%s,%s,%s,%s,%s)", id, areaId, parentEventId, userId, name, description, criteria, vesselListId);
  }

  /**
   * Only parent_id, description and vessel_list_id are wrapped in OptionCodec; the other five
   * fields use plain codecs.
   */
  public static final JsonCodec<Event> CODEC = Codecs.codec(ISO
  , NamedJsonCodec.of("id", Codecs.CInt)
  , NamedJsonCodec.of("area_id", Codecs.CInt)
  , NamedJsonCodec.of("parent_id", Codecs.OptionCodec(Codecs.CInt))
  , NamedJsonCodec.of("user_id", Codecs.CInt)
  , NamedJsonCodec.of("name", Codecs.CString)
  , NamedJsonCodec.of("description", Codecs.OptionCodec(Codecs.CString))
  , NamedJsonCodec.of("criteria", EventCriteria.CODEC)
  , NamedJsonCodec.of("vessel_list_id", Codecs.OptionCodec(Codecs.CInt))
  );
  //@formatter:on
}
