package com.valberex.architecture.component.user.domain;

/**
 * A message to support, sent from the in-app contact form.
 */
public class ErrorReport {
    private final String message;
    private final String name;
    private final String email;

    public ErrorReport(String message, String name, String email) {
        this.message = message;
        this.name = name;
        this.email = email;
    }
}
