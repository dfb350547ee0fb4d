package no.syvelor.client.svg;

/**
 * Placeholder for the missing port call stop art: a blank icon of the size set.
 */
public class TrafficPortCallStop extends PlaceholderIcon
{
}
