// Stand-in for the broker client's DPI public address entity (com.griegconnect.mqtt is served
// nowhere here), decoded from the JSON payload by field name.
package com.griegconnect.mqtt.entities;

import com.griegconnect.mqtt.objects.PAContent;

import java.util.ArrayList;

public class DPIPA
{
    private String ref;
    private ArrayList<PAContent> paContent;

    /**
     * What the announcement is; "CLEAR_SCREEN" clears the display.
     */
    public String getRef()
    {
        return ref;
    }

    public ArrayList<PAContent> getPaContent()
    {
        return paContent;
    }
}
