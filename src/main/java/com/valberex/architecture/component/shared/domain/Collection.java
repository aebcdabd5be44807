package com.valberex.architecture.component.shared.domain;

import java.util.List;

/**
 * One page of a list resource: its items in "data" and its links (e.g. "next").
 */
public class Collection<T> extends BaseDomain {

    private List<T> data;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
