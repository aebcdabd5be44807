/*
 * Keeps per-topic listener lists and delivers a published value to every listener subscribed to
 * that topic, synchronously on the caller's thread; subscribing the same listener twice has no
 * extra effect, and unsubscribe detaches a listener from all topics at once.
 */
package com.valberex.architecture.component.shared.topic;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class TopicHandlerImpl implements TopicHandler {
  private final EnumMap<Topic, List<TopicListener>> topicListenerMap = new EnumMap<>(Topic.class);

  @Override
  public void publish(Topic topic) {
    publish(topic, null);
  }

  @Override
  public void publish(Topic topic, Object data) {
    List<TopicListener> listeners = topicListenerMap.get(topic);
    if (listeners == null || listeners.size() == 0) return;

    // Iterates over a copy so a listener can subscribe or unsubscribe during delivery without a
    // ConcurrentModificationException.
    for (TopicListener listener : new ArrayList<>(listeners)) {
      listener.onDataChanged(data);
    }
  }

  @Override
  public void subscribe(Topic topic, TopicListener topicListener) {
    if (topicListenerMap.get(topic) == null) {
      topicListenerMap.put(topic, new ArrayList<>());
    }
    if (!topicListenerMap.get(topic).contains(topicListener)) {
      topicListenerMap.get(topic).add(topicListener);
    }
  }

  @Override
  public void unsubscribe(TopicListener topicListener) {
    for (Map.Entry<Topic, List<TopicListener>> entry : topicListenerMap.entrySet()) {
      entry.getValue().remove(topicListener);
    }
  }
}
