// Stand-in for mdnsjava's resolved service instance (net.posick:mdnsjava cannot be resolved here).
package net.posick.mDNS;

public class ServiceInstance
{
    private final String host;
    private final int port;

    public ServiceInstance(String host, int port)
    {
        this.host = host;
        this.port = port;
    }

    /**
     * The host's DNS name, which may end in '.', e.g. "broker.local.".
     */
    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }
}
