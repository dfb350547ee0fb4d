// Stand-in for the broker client's DPI arriving entity (com.griegconnect.mqtt is served nowhere
// here), decoded from the JSON payload by field name.
package com.griegconnect.mqtt.entities;

import java.util.Map;

public class DPIArriving
{
    private Map<String, String> messages;

    /**
     * The arrival text per language code, e.g. "no" and "en".
     */
    public Map<String, String> getMessages()
    {
        return messages;
    }
}
