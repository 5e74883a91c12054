/*
 * Immutable result of a link preview. url is the page address as HttpUrl normalised it, and image
 * is already absolute. title, description and image are null when the page did not provide them.
 */
package cn.rongcloud.common.share.model;

/**
 * Preview of a web page: its address, title, description and image address (each may be null).
 */
public class Link {
    private final String url;
    private final String title;
    private final String description;
    private final String image;

    public Link(String url, String title, String description, String image) {
        this.url = url;
        this.title = title;
        this.description = description;
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
