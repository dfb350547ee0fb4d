/*
 * Holds a named set of recipient ids owned by a user and converts it to and from JSON. ISO
 * flattens a catalog into a four-tuple in constructor order and rebuilds it. CODEC pairs each
 * tuple slot with a JSON key and uses the set codec from JsonCodecs for the id list.
 */
package no.syvelor.client.model;

import io.vavr.Tuple;
import io.vavr.Tuple4;
import io.vavr.collection.Set;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.codec.NamedJsonCodec;

import no.syvelor.client.json.JsonCodecs;

public class SmsCatalog {
    public final int id;
    public final int userId;
    public final String name;
    /**
     * Held as a vavr Set, so in memory each recipient id appears at most once.
     */
    public final Set<Integer> recepients;

    public SmsCatalog(int id, int userId, String name, Set<Integer> recepients) {
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.recepients = recepients;
    }

    public static final Iso<SmsCatalog, Tuple4<
            Integer,
            Integer,
            String,
            Set<Integer>>> ISO =
            new Iso<SmsCatalog, Tuple4<Integer, Integer, String, Set<Integer>>>() {
                @Override
                public SmsCatalog reverseGet(Tuple4<Integer, Integer, String, Set<Integer>> t) {
                    return new SmsCatalog(
                            t._1,
                            t._2,
                            t._3,
                            t._4
                    );
                }

                @Override
                public Tuple4<Integer, Integer, String, Set<Integer>> get(SmsCatalog c) {
                    return Tuple.of(
                            c.id,
                            c.userId,
                            c.name,
                            c.recepients
                    );
                }
            };

    /**
     * Keys must stay in the same order as the ISO tuple. The key keeps the spelling recepients, so
     * the JSON must use that exact key.
     */
    public static final JsonCodec<SmsCatalog> CODEC = Codecs.codec(
            ISO,
            NamedJsonCodec.of("id", Codecs.CInt),
            NamedJsonCodec.of("user_id", Codecs.CInt),
            NamedJsonCodec.of("name", Codecs.CString),
            NamedJsonCodec.of("recepients",
                    JsonCodecs.setCodec(Codecs.CInt)
            )
    );
}
