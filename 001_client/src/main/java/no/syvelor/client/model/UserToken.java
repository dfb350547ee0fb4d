/*
 * Pairs a user id with a token string and maps it to and from a JSON object with user_id and token
 * keys. ISO turns the object into a two-tuple and back, and CODEC binds each tuple slot to a key
 * in order.
 */
package no.syvelor.client.model;

import io.vavr.Tuple;
import io.vavr.Tuple2;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.codec.NamedJsonCodec;

public class UserToken {

    public final int userId;
    public final String token;

    public UserToken(int userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public static final Iso<UserToken, Tuple2<Integer, String>> ISO =
            new Iso<UserToken, Tuple2<Integer, String>>() {
                @Override
                public UserToken reverseGet(Tuple2<Integer, String> t) {
                    return new UserToken(
                            t._1,
                            t._2
                    );
                }

                @Override
                public Tuple2<Integer, String> get(UserToken u) {
                    return Tuple.of(
                            u.userId,
                            u.token
                    );
                }
            };

    @Override
    public String toString() {
        return String.format("UserToken(" + "%s,%s)", userId, token);
    }

    /**
     * Key order must follow the tuple order in ISO: user_id is slot 1 and token is slot 2.
     */
    public static final JsonCodec<UserToken> CODEC = Codecs.codec(
            ISO,
            NamedJsonCodec.of("user_id", Codecs.CInt),
            NamedJsonCodec.of("token", Codecs.CString)
    );
}
