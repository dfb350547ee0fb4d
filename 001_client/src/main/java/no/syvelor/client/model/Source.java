/*
 * Names the two sources a vessel report can come from, with a JSON codec.
 */
package no.syvelor.client.model;

import net.hamnaberg.json.codec.JsonCodec;

import no.syvelor.client.json.JsonCodecs;

public enum Source {
    AIS,
    SAT;

    public static final JsonCodec<Source> CODEC = JsonCodecs.enumCodec(Source.class);
}
