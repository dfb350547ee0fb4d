/*
 * Declares two origins, SELF and OTHER, with a JSON codec built the same way through
 * JsonCodecs.enumCodec.
 */
package no.syvelor.client.model;

import net.hamnaberg.json.codec.JsonCodec;

import no.syvelor.client.json.JsonCodecs;

public enum AisOrigin {
  SELF, OTHER;
  public static final JsonCodec<AisOrigin> CODEC = JsonCodecs.enumCodec(AisOrigin.class);
}
