package no.syvelor.client.gui;

/**
 * One ticker item: a title, an optional text and image, and whether it is a service message
 * rather than news.
 */
public class TickerMessage {

    private final String title;
    private final String text;
    private final String urlToImage;
    private final boolean serviceMessage;

    public TickerMessage(String title, String text, String urlToImage, boolean serviceMessage) {
        this.title = title;
        this.text = text;
        this.urlToImage = urlToImage;
        this.serviceMessage = serviceMessage;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrlToImage() {
        return urlToImage;
    }

    public boolean isServiceMessage() {
        return serviceMessage;
    }
}
