package no.syvelor.client.entities;

/**
 * One file of the media config: its name, where to fetch it, and the etag of its current version.
 */
public class MediaEntity
{
    private final String name;
    private final String url;
    private final String etag;

    public MediaEntity(String name, String url, String etag)
    {
        this.name = name;
        this.url = url;
        this.etag = etag;
    }

    public String getName()
    {
        return name;
    }

    public String getUrl()
    {
        return url;
    }

    public String getEtag()
    {
        return etag;
    }
}
