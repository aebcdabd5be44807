/*
 * Publishes events, with or without data, to listeners subscribed per topic, and unsubscribe takes
 * only the listener.
 */
package com.valberex.architecture.component.shared.topic;

/**
 * Publish/subscribe of app-wide events.
 */
public interface TopicHandler {
    void publish(Topic topic);

    void publish(Topic topic, Object data);

    void subscribe(Topic topic, TopicListener topicListener);

    void unsubscribe(TopicListener topicListener);
}
