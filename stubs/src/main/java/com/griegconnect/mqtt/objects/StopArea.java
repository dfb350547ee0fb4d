// Stand-in for the broker client's stop area (com.griegconnect.mqtt is served nowhere here),
// decoded from the JSON payload by field name.
package com.griegconnect.mqtt.objects;

public class StopArea
{
    private String name;

    public String getName()
    {
        return name;
    }
}
