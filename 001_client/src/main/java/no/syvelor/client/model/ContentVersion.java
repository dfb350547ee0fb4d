/*
 * Holds one integer, the user's content version, and maps it to and from the JSON object
 * {"version": n}.
 */
package no.syvelor.client.model;

import net.hamnaberg.json.codec.Codecs;
import net.hamnaberg.json.codec.Iso;
import net.hamnaberg.json.codec.JsonCodec;
import net.hamnaberg.json.codec.NamedJsonCodec;

/**
 * Version of the logged-in user's content; it changes whenever the content does.
 */
public class ContentVersion {
  public final int version;

  public ContentVersion(int version) {
    this.version = version;
  }

  //@formatter:off
  public static final Iso<ContentVersion, Integer> ISO = Iso.from(cv -> cv.version, ContentVersion::new);

  /**
   * With a single field there is no tuple, so ISO.reverse turns the decoded Integer into a
   * ContentVersion; for example, {"version":12} decodes to ContentVersion(12).
   */
  public static final JsonCodec<ContentVersion> CODEC = Codecs.of(
    NamedJsonCodec.of("version", Codecs.CInt)
  ).xmapi(ISO.reverse());
  //@formatter:on

  @Override
  public String toString() {
    return String.format("ContentVersion(%s)", version);
  }
}
