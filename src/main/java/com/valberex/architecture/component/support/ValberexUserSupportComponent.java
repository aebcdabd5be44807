package com.valberex.architecture.component.support;

import com.valberex.architecture.component.shared.component.BaseComponent;

/**
 * How the user reaches support: a web page if a URL is set, else an e-mail address if one is set,
 * else the in-app contact form.
 */
public class ValberexUserSupportComponent extends BaseComponent {

    private String contactSupportEmail;

    private String contactSupportUrl;

    @Override
    protected void bindModels() {
    }

    public String getContactSupportEmail() {
        return contactSupportEmail;
    }

    public void setContactSupportEmail(String contactSupportEmail) {
        this.contactSupportEmail = contactSupportEmail;
    }

    public String getContactSupportUrl() {
        return contactSupportUrl;
    }

    public void setContactSupportUrl(String contactSupportUrl) {
        this.contactSupportUrl = contactSupportUrl;
    }
}
