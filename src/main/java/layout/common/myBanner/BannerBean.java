/*
 * Holds two strings that are filled from outside by field reflection. The class only exposes
 * getters, and a field missing from the input stays null.
 */
package layout.common.myBanner;

/**
 * One entry of the promotion banner, read with Gson from the banner settings: the image to show
 * (a URL or path) and the link a tap opens.
 */
public class BannerBean {
    private String resId;
    private String linkUrl;

    public String getResId() {
        return resId;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
