package no.syvelor.client.svg;

/**
 * Placeholder for the missing port call arrive art: a blank icon of the size set.
 */
public class TrafficPortCallArrive extends PlaceholderIcon
{
}
