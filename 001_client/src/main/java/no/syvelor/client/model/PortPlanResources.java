/*
 * Pairs a port plan id with an untyped JSON value holding that plan's resources. ISO maps it to a
 * Tuple2, and CODEC reads port_plan_id as an integer and keeps the resources member as a
 * Json.JValue whatever its shape.
 */
package no.syvelor.client.model;

import io.vavr.Tuple;
import io.vavr.Tuple2;

import net.hamnaberg.json.Json;
import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.codec.NamedJsonCodec;

import no.syvelor.client.json.JsonCodecs;

/**
 * The resources booked for one port plan. Their shape is the caller's, so they stay plain JSON,
 * as PortPlanRequester.updatePortPlanResources sends them.
 */
public class PortPlanResources {
  public final int portPlanId;
  /**
   * Any JSON value can be stored here, so callers must check its shape themselves before reading
   * from it.
   */
  public final Json.JValue resources;

  public PortPlanResources(int portPlanId, Json.JValue resources) {
    this.portPlanId = portPlanId;
    this.resources = resources;
  }

  //@formatter:off
  public static final Iso<PortPlanResources, Tuple2<Integer, Json.JValue>> ISO =
    new Iso<PortPlanResources, Tuple2<Integer, Json.JValue>>() {
      public PortPlanResources reverseGet(Tuple2<Integer, Json.JValue> a) {
        return new PortPlanResources(a._1, a._2); }
      public Tuple2<Integer, Json.JValue> get(PortPlanResources r) {
        return Tuple.of(r.portPlanId, r.resources);
      }
    };

  @Override
  public String toString() {
    // nospaces prints the JSON compactly, for example {"tugs":2}; toString throws if resources is
    // null.
    return String.format("PortPlanResources(%s,%s)", portPlanId, resources.nospaces());
  }

  /**
   * For example, {"port_plan_id":5,"resources":{"tugs":2}} keeps {"tugs":2} as it was received.
   */
  public static final JsonCodec<PortPlanResources> CODEC = Codecs.codec(ISO,
    NamedJsonCodec.of("port_plan_id", Codecs.CInt),
    NamedJsonCodec.of("resources", JsonCodecs.jsonCodec)
  );
  //@formatter:on
}
