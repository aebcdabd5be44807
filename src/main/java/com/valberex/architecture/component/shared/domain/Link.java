/*
 * One hypermedia link: its address, its relation name and the HTTP methods allowed on it, with
 * constants for common relations and methods.
 */
package com.valberex.architecture.component.shared.domain;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Link implements Serializable {

    public static final String REL_IMAGE = "image";
    public static final String REL_SELF = "self";

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";

    private String href;
    private String rel;
    private String[] methods;

    public Link(String href, String rel, String... methods) {
        this.methods = methods;
        this.href = href;
        this.rel = rel;
    }

    public String getHref() {
        return href;
    }

    public void setBaseUrl(String baseUrl) {
        // Prefixes on every call: with href "/x", calling this twice with "b" yields "bb/x".
        this.href = baseUrl + href;
    }

    public List<String> getMethods() {
        // A fixed-size view over the array, so add and remove throw.
        return Arrays.asList(methods);
    }
}
