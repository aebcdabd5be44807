/*
 * A mutable holder of four link URLs that all start null. The setters store whatever they get,
 * empty strings included. ValberexUserMenuComponent turns empty strings into null before calling
 * them and changes this object in place.
 */
package com.valberex.architecture.component.menu.domain;

/**
 * The social links of the side menu. A null URL hides its button.
 */
public class UserMenu {

    private String facebookUrl;
    private String instagramUrl;
    private String webUrl;
    private String twitterUrl;

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public void setInstagramUrl(String instagramUrl) {
        this.instagramUrl = instagramUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }
}
