/*
 * Pairs a username and password and converts them to and from a JSON object with username and
 * password string fields through a Tuple2 Iso.
 */
package no.syvelor.client.model;

import io.vavr.Tuple;
import io.vavr.Tuple2;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.codec.NamedJsonCodec;

public class Credentials {
  public final String username;
  public final String password;

  public Credentials(String username, String password) {
    this.username = username;
    this.password = password;
  }

  //@formatter:off
  public static final Iso<Credentials, Tuple2<String, String>> ISO =
    new Iso<Credentials, Tuple2<String, String>>() {
      public Credentials reverseGet(Tuple2<String, String> t) {
        return new Credentials(t._1, t._2);
      }
      public Tuple2<String, String> get(Credentials t) {
        return Tuple.of(t.username, t.password);
      }
    };

  /**
   * Both fields use the plain string codec, so the password is written to JSON exactly as held
   * whenever a Credentials value is encoded.
   */
  public static final JsonCodec<Credentials> CODEC = Codecs.codec(ISO,
    NamedJsonCodec.of("username", Codecs.CString)
  , NamedJsonCodec.of("password", Codecs.CString)
  );
  //@formatter:on
}
