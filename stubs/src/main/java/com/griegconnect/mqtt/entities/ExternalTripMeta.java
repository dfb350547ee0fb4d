// Stand-in for the broker client's ExternalTripMeta entity (com.griegconnect.mqtt is served nowhere here); a type only.
package com.griegconnect.mqtt.entities;

public class ExternalTripMeta
{
}
