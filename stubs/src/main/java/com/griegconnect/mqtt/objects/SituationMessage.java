// Stand-in for the broker client's situation message (com.griegconnect.mqtt is served nowhere
// here), decoded from the JSON payload by field name.
package com.griegconnect.mqtt.objects;

public class SituationMessage
{
    private String heading;
    private String body;

    public String getHeading()
    {
        return heading;
    }

    public String getBody()
    {
        return body;
    }
}
