// Stand-in for the mdnsjava lookup (net.posick:mdnsjava cannot be resolved here: its parent POM is
// missing). The multicast DNS work is handed on to org.jmdns:jmdns.
package net.posick.mDNS;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class Lookup
{
    private static final long TIMEOUT_MS = 3000;
    private final String name;

    /**
     * A full service instance name, e.g. "syvelor-mqtt-broker._mqtt._tcp.local.".
     */
    public Lookup(String name)
    {
        this.name = name;
    }

    /**
     * Asks the network for the named instance. With no responder it returns an empty array after
     * a few seconds.
     */
    public ServiceInstance[] lookupServices() throws IOException
    {
        int dot = name.indexOf('.');
        String instance = name.substring(0, dot);
        String type = name.substring(dot + 1);
        List<ServiceInstance> found = new ArrayList<>();
        try (JmDNS jmdns = JmDNS.create())
        {
            for (ServiceInfo info : jmdns.list(type, TIMEOUT_MS))
            {
                if (info.getName().equalsIgnoreCase(instance))
                {
                    found.add(new ServiceInstance(info.getServer(), info.getPort()));
                }
            }
        }
        return found.toArray(new ServiceInstance[0]);
    }
}
