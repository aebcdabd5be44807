package com.valberex.architecture.component.user.domain;

/**
 * A message to support from the in-app contact form.
 */
public class ErrorReport {

    private String message;

    private String name;

    private String email;

    public ErrorReport(String message, String name, String email) {
        this.message = message;
        this.name = name;
        this.email = email;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
