/*
 * Lists the navigational status values a vessel report can carry, each tied to a fixed integer,
 * with a JSON codec built from the enum class.
 */
package no.syvelor.client.model;

import net.hamnaberg.json.codec.JsonCodec;

import no.syvelor.client.json.JsonCodecs;

public enum NavigationalStatus {
    UNDER_WAY_USING_ENGINE(0),
    AT_ANCHOR(1),
    NOT_UNDER_COMMAND(2),
    RESTRICTED_MANEUVERABILITY(3),
    CONSTRAINED_BY_DRAUGHT(4),
    MOORED(5),
    AGROUND(6),
    FISHING(7),
    UNDER_WAY_SAILING(8),
    RESERVED(9),
    TOWING(10),
    AIS_SART(11),
    UNDEFINED(12);

    /**
     * The numbers run 0 to 12 in declaration order, so each one equals the constant's ordinal.
     */
    final int intValue;

    NavigationalStatus(int i) {
        intValue = i;
    }

    public static final JsonCodec<NavigationalStatus> CODEC = JsonCodecs.enumCodec(NavigationalStatus.class);
}
