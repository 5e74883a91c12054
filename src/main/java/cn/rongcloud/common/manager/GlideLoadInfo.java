/*
 * Wraps the single image address that loadImgBase hands to Glide; it cannot change after
 * construction.
 */
package cn.rongcloud.common.manager;

/**
 * What GlideManager loads: the image address.
 */
public class GlideLoadInfo {
    private final String url;

    public GlideLoadInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
