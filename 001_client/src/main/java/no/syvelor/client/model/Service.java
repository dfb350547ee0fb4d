/*
 * Models a named service whose id is wrapped in its own value type, and maps both to JSON. The
 * Service ISO splits a service into an (Id, name) pair. CODEC nests Id.CODEC, which turns the bare
 * JSON integer into an Id, so a service is read from an object such as id 7 with a name string.
 */
package no.syvelor.client.model;

import io.vavr.Tuple;
import io.vavr.Tuple2;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.codec.NamedJsonCodec;

public class Service {
    public final Id id;
    public final String name;

    public Service(Id id, String name) {
        this.id = id;
        this.name = name;
    }

    private static final Iso<Service, Tuple2<Id, String>> ISO =
            new Iso<Service, Tuple2<Id, String>>() {
                @Override
                public Service reverseGet(Tuple2<Id, String> t) {
                    return new Service(
                            t._1,
                            t._2
                    );
                }

                @Override
                public Tuple2<Id, String> get(Service u) {
                    return Tuple.of(
                            u.id,
                            u.name
                    );
                }
            };
    public static final JsonCodec<Service> CODEC = Codecs.codec(
            ISO,
            NamedJsonCodec.of("id", Id.CODEC),
            NamedJsonCodec.of("name", Codecs.CString)
    );

    @Override
    public String toString() {
        return String.format("Service(" + "%s," + "%s)", id, name);
    }

    /**
     * Wraps the integer id so that it compares by value. equals and hashCode both depend only on
     * value, which keeps them consistent when ids are used as keys in hashed collections.
     */
    public static class Id {
        public final int value;

        public int getValue() {
            return value;
        }

        public Id(int value) {
            this.value = value;
        }

        @Override
        public int hashCode() {
            // For value 5 this gives 31 * 5 = 155, and equal ids always give equal hashes.
            return 31 * Integer.hashCode(value);
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Id && ((Id) obj).value == value;
        }

        /**
         * xmap builds Id from the decoded int and reads value back when encoding, so the wrapper
         * never shows up in the JSON.
         */
        public static final JsonCodec<Id> CODEC = Codecs.CInt.xmap(Id::new, Id::getValue);

        @Override
        public String toString() {
            return String.format("Service.Id(" + "%s" + ")", value);
        }
    }
}
