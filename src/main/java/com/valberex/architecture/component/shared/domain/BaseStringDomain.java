/*
 * Same link handling as BaseDomain, with a String id instead of a long.
 */
package com.valberex.architecture.component.shared.domain;

import java.io.Serializable;
import java.util.HashMap;

public class BaseStringDomain implements Serializable {
    private HashMap<String, Link> links;

    protected String id;

    public HashMap<String, Link> getLinks() {
        return links;
    }

    public boolean hasLink(String key) {
        // A null map and a missing key both count as no link.
        return links != null && links.get(key) != null;
    }

    public String getLink(String key) {
        if (!hasLink(key)) {
            return null;
        }
        return links.get(key).getHref();
    }

    public boolean linkHasMethod(String key, String method) {
        // Method names are matched with equals, so "get" does not match Link.GET.
        return hasLink(key) && links.get(key).getMethods().contains(method);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
