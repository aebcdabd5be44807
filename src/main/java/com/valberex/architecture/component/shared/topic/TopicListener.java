package com.valberex.architecture.component.shared.topic;

/**
 * Receives what is published to a topic it subscribed to.
 */
public interface TopicListener<T> {
    void onDataChanged(T data);
}
