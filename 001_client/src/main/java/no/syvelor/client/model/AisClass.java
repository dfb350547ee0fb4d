/*
 * Declares the two AIS classes, A and B, with a shared JSON codec built by JsonCodecs.enumCodec.
 */
package no.syvelor.client.model;

import net.hamnaberg.json.codec.JsonCodec;

import no.syvelor.client.json.JsonCodecs;

public enum AisClass {
  A, B;
  public static final JsonCodec<AisClass> CODEC = JsonCodecs.enumCodec(AisClass.class);
}
