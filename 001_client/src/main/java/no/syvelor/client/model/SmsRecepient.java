/*
 * Describes one SMS recipient and its JSON form: an id, the owning user id, an optional display
 * name and a phone number. ISO converts between the object and a four-tuple in constructor order.
 * CODEC maps the tuple slots onto the keys id, user_id, name and phone_number in that same order.
 */
package no.syvelor.client.model;

import io.vavr.Tuple;
import io.vavr.Tuple4;
import io.vavr.control.Option;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.codec.NamedJsonCodec;

public class SmsRecepient {
    public final int id;
    public final int userId;
    /**
     * name goes through OptionCodec, while phoneNumber is a plain string without an Option
     * wrapper.
     */
    public final Option<String> name;
    public final String phoneNumber;

    public SmsRecepient(int id, int userId, Option<String> name, String phoneNumber) {
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    /**
     * id and userId are both Integer slots, so swapping them in get or reverseGet would still
     * compile but exchange the two values.
     */
    public static final Iso<SmsRecepient, Tuple4<Integer, Integer, Option<String>, String>> ISO =
            new Iso<SmsRecepient, Tuple4<Integer, Integer, Option<String>, String>>() {
                @Override
                public SmsRecepient reverseGet(Tuple4<Integer, Integer, Option<String>, String> t) {
                    return new SmsRecepient(
                            t._1,
                            t._2,
                            t._3,
                            t._4
                    );
                }

                @Override
                public Tuple4<Integer, Integer, Option<String>, String> get(SmsRecepient r) {
                    return Tuple.of(
                            r.id,
                            r.userId,
                            r.name,
                            r.phoneNumber
                    );
                }
            };

    public static final JsonCodec<SmsRecepient> CODEC = Codecs.codec(
            ISO,
            NamedJsonCodec.of("id", Codecs.CInt),
            NamedJsonCodec.of("user_id", Codecs.CInt),
            NamedJsonCodec.of("name", Codecs.OptionCodec(Codecs.CString)),
            NamedJsonCodec.of("phone_number", Codecs.CString)
    );
}
