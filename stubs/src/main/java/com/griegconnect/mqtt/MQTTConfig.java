// Stand-in for the broker client's connection settings (com.griegconnect.mqtt is served nowhere here).
package com.griegconnect.mqtt;

public class MQTTConfig
{
    private String id;
    private String brokerAddress;
    private int brokerPort;
    private String[] topicFilter;

    public String getId()
    {
        return id;
    }

    /**
     * The MQTT client id.
     */
    public void setId(String id)
    {
        this.id = id;
    }

    public String getBrokerAddress()
    {
        return brokerAddress;
    }

    public void setBrokerAddress(String brokerAddress)
    {
        this.brokerAddress = brokerAddress;
    }

    public int getBrokerPort()
    {
        return brokerPort;
    }

    public void setBrokerPort(int brokerPort)
    {
        this.brokerPort = brokerPort;
    }

    public String[] getTopicFilter()
    {
        return topicFilter;
    }

    /**
     * The topics subscribed to.
     */
    public void setTopicFilter(String[] topicFilter)
    {
        this.topicFilter = topicFilter;
    }
}
