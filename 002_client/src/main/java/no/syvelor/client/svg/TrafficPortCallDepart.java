package no.syvelor.client.svg;

/**
 * Placeholder for the missing port call depart art: a blank icon of the size set.
 */
public class TrafficPortCallDepart extends PlaceholderIcon
{
}
