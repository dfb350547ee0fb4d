/*
 * Describes one attachment of a port plan by its id, the plan it belongs to, its file name and its
 * size, with no content. ISO gives a Tuple4 in field order, and CODEC names each slot with a
 * snake_case key in the same order.
 */
package no.syvelor.client.model;

import io.vavr.Tuple;
import io.vavr.Tuple4;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.codec.NamedJsonCodec;

/**
 * What is known of a file attached to a port plan, without its content.
 */
public class PortPlanAttachmentMeta {
  public final int id;
  public final int portPlanId;
  public final String fileName;
  public final int size;

  public PortPlanAttachmentMeta(int id, int portPlanId, String fileName, int size) {
    this.id = id;
    this.portPlanId = portPlanId;
    this.fileName = fileName;
    this.size = size;
  }

  //@formatter:off
  public static final Iso<PortPlanAttachmentMeta, Tuple4<Integer, Integer, String, Integer>> ISO =
    new Iso<PortPlanAttachmentMeta, Tuple4<Integer, Integer, String, Integer>>() {
      // Reads the tuple by position; _2 is portPlanId and _4 is size.
      public PortPlanAttachmentMeta reverseGet(Tuple4<Integer, Integer, String, Integer> a) {
        return new PortPlanAttachmentMeta(a._1, a._2, a._3, a._4); }
      // This order must match reverseGet and the key order in CODEC, since both Integer slots at
      // _1 and _2 would compile either way round.
      public Tuple4<Integer, Integer, String, Integer> get(PortPlanAttachmentMeta m) {
        return Tuple.of(m.id, m.portPlanId, m.fileName, m.size);
      }
    };

  @Override
  public String toString() {
    return String.format("PortPlanAttachmentMeta(%s,%s,%s,%s)", id, portPlanId, fileName, size);
  }

  /**
   * For example, {"id":1,"port_plan_id":5,"file_name":"plan.pdf","size":3} decodes to an
   * attachment of plan 5 named plan.pdf with size 3.
   */
  public static final JsonCodec<PortPlanAttachmentMeta> CODEC = Codecs.codec(ISO,
    NamedJsonCodec.of("id", Codecs.CInt),
    NamedJsonCodec.of("port_plan_id", Codecs.CInt),
    NamedJsonCodec.of("file_name", Codecs.CString),
    NamedJsonCodec.of("size", Codecs.CInt)
  );
  //@formatter:on
}
