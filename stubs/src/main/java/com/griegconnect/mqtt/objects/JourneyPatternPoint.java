// Stand-in for the broker client's journey pattern point (com.griegconnect.mqtt is served nowhere
// here), decoded from the JSON payload by field name.
package com.griegconnect.mqtt.objects;

public class JourneyPatternPoint
{
    private String ref;

    public String getRef()
    {
        return ref;
    }
}
