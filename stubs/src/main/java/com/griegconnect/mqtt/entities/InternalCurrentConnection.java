// Stand-in for the broker client's InternalCurrentConnection entity (com.griegconnect.mqtt is served nowhere here); a type only.
package com.griegconnect.mqtt.entities;

public class InternalCurrentConnection
{
}
