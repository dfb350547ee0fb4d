// Stand-in for the broker client's public address content (com.griegconnect.mqtt is served nowhere
// here), decoded from the JSON payload by field name.
package com.griegconnect.mqtt.objects;

import java.util.Optional;

public class PAContent
{
    private String type;
    private String scr;
    private Integer duration;

    /**
     * "IMAGE", "VIDEO" or "HTML".
     */
    public String getType()
    {
        return type;
    }

    /**
     * The source: a file path or a URL.
     */
    public Optional<String> getScr()
    {
        return Optional.ofNullable(scr);
    }

    /**
     * Seconds.
     */
    public Optional<Integer> getDuration()
    {
        return Optional.ofNullable(duration);
    }
}
