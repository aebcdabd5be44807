/*
 * Serializable base for domain objects with a numeric id and links keyed by name, each link giving
 * an address and the HTTP methods it allows.
 */
package com.valberex.architecture.component.shared.domain;

import java.io.Serializable;
import java.util.HashMap;

public class BaseDomain implements Serializable {

    private HashMap<String, Link> links;

    protected long id;

    public HashMap<String, Link> getLinks() {
        return links;
    }

    public boolean hasLink(String key) {
        // False when no map was set or the key is absent, so getLink then returns null and
        // linkHasMethod returns false.
        return links != null && links.get(key) != null;
    }

    public String getLink(String key) {
        if (!hasLink(key)) {
            return null;
        }
        return links.get(key).getHref();
    }

    public boolean linkHasMethod(String key, String method) {
        return hasLink(key) && links.get(key).getMethods().contains(method);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLinks(HashMap<String, Link> links) {
        this.links = links;
    }
}
