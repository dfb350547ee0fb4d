/*
 * Records one occurrence of an event for a vessel: a UUID id, an optional parent UUID, the
 * vessel's mmsi, area and event ids, entered and started times, and an optional Stopping. The
 * nested Stopping class pairs a stop time with a StopReason and has its own codec, which the outer
 * CODEC wraps in OptionCodec for the stopped field. Both Isos are private, so outside code reaches
 * the tuple mapping only through the public codecs; UUIDs and Joda DateTimes go through
 * JsonCodecs.uuidCodec and JsonCodecs.dateTimeCodec.
 */
package no.syvelor.client.model;

import io.vavr.Tuple;
import io.vavr.Tuple2;
import io.vavr.Tuple8;
import io.vavr.control.Option;

import java.util.UUID;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.codec.NamedJsonCodec;

import no.syvelor.client.json.JsonCodecs;

import org.joda.time.DateTime;

public class EventInstance {
  public final UUID id;
  public final Option<UUID> parentId;
  /**
   * Read and written under the JSON key vessel, not mmsi.
   */
  public final int mmsi;
  public final int areaId;
  public final int eventId;
  public final DateTime entered;
  public final DateTime started;
  /**
   * An empty Option means no Stopping is recorded; when present it carries the stop time and a
   * StopReason.
   */
  public final Option<Stopping> stopped;

  public EventInstance(UUID id, Option<UUID> parentId, int mmsi, int areaId, int eventId, DateTime entered, DateTime started, Option<Stopping> stopped) {
    this.id = id;
    this.parentId = parentId;
    this.mmsi = mmsi;
    this.areaId = areaId;
    this.eventId = eventId;
    this.entered = entered;
    this.started = started;
    this.stopped = stopped;
  }

  //@formatter:off
  private static final Iso<EventInstance, Tuple8<UUID, Option<UUID>, Integer, Integer, Integer, DateTime, DateTime, Option<Stopping>>> ISO =
    new Iso<EventInstance, Tuple8<UUID, Option<UUID>, Integer, Integer, Integer, DateTime, DateTime, Option<Stopping>>>() {
      public EventInstance reverseGet(Tuple8<UUID, Option<UUID>, Integer, Integer, Integer, DateTime, DateTime, Option<Stopping>> t) {
        return new EventInstance(t._1, t._2, t._3, t._4, t._5, t._6, t._7, t._8);
      }
      public Tuple8<UUID, Option<UUID>, Integer, Integer, Integer, DateTime, DateTime, Option<Stopping>> get(EventInstance ei) {
        return Tuple.of(ei.id, ei.parentId, ei.mmsi, ei.areaId, ei.eventId, ei.entered, ei.started, ei.stopped);
      }
    };

  /**
   * Keys vessel and area hold the mmsi and areaId ints; parent_id and stopped are the only
   * optional fields.
   */
  public static final JsonCodec<EventInstance> CODEC = Codecs.codec(ISO
  , NamedJsonCodec.of("id", JsonCodecs.uuidCodec)
  , NamedJsonCodec.of("parent_id", Codecs.OptionCodec(JsonCodecs.uuidCodec))
  , NamedJsonCodec.of("vessel", Codecs.CInt)
  , NamedJsonCodec.of("area", Codecs.CInt)
  , NamedJsonCodec.of("event_id", Codecs.CInt)
  , NamedJsonCodec.of("entered", JsonCodecs.dateTimeCodec)
  , NamedJsonCodec.of("started", JsonCodecs.dateTimeCodec)
  , NamedJsonCodec.of("stopped", Codecs.OptionCodec(Stopping.CODEC))
  );

  /**
   * Time and reason of a stop, encoded as an object with time and stop_reason keys.
   */
  public static class Stopping {
    public final DateTime time;
    public final StopReason reason;
    public Stopping(DateTime time, StopReason reason) {
      this.time = time;
      this.reason = reason;
    }

    private static final Iso<Stopping, Tuple2<DateTime, StopReason>> ISO = new Iso<Stopping, Tuple2<DateTime, StopReason>>() {
      public Stopping reverseGet(Tuple2<DateTime, StopReason> t) {
        return new Stopping(t._1, t._2);
      }
      public Tuple2<DateTime, StopReason> get(Stopping s) {
        return Tuple.of(s.time, s.reason);
      }
    };
    public static final JsonCodec<Stopping> CODEC = Codecs.codec(ISO
      , NamedJsonCodec.of("time", JsonCodecs.dateTimeCodec)
      , NamedJsonCodec.of("stop_reason", StopReason.CODEC)
    );
  }

  /**
   * Three stop reasons, encoded through JsonCodecs.enumCodec like the other enums in this package.
   */
  public static enum StopReason {
    EXITED, AREA_ADJUSTMENT, SIGNAL_LOSS;
    public static final JsonCodec<StopReason> CODEC = JsonCodecs.enumCodec(StopReason.class);
  }
  //@formatter:on
}
