/*
 * Three maneuver indicator states, holding 0, 1 and 2 in declaration order, with a JSON codec
 * built from the enum class.
 */
package no.syvelor.client.model;

import net.hamnaberg.json.codec.JsonCodec;

import no.syvelor.client.json.JsonCodecs;

public enum SpecialManeuver {
    NOT_AVAILABLE(0),
    NOT_ENGAGED(1),
    ENGAGED(2);

    final int intValue;

    SpecialManeuver(int i) {
        intValue = i;
    }

    public static final JsonCodec<SpecialManeuver> CODEC = JsonCodecs.enumCodec(SpecialManeuver.class);
}
