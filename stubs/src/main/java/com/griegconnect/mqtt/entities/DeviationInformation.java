// Stand-in for the broker client's deviation information entity (com.griegconnect.mqtt is served
// nowhere here), decoded from the JSON payload by field name.
package com.griegconnect.mqtt.entities;

import com.griegconnect.mqtt.objects.SituationMessage;

import java.util.ArrayList;

public class DeviationInformation
{
    private ArrayList<SituationMessage> messages;

    public ArrayList<SituationMessage> getMessages()
    {
        return messages;
    }
}
