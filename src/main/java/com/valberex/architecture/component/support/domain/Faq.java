package com.valberex.architecture.component.support.domain;

import java.io.Serializable;

/**
 * One question of the vehicle's FAQ with its answer. Entries with the same group name are listed
 * together under that group.
 */
public class Faq implements Serializable {

    private long id;

    private String groupName;

    private String question;

    private String answer;

    public long getId() {
        return id;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
