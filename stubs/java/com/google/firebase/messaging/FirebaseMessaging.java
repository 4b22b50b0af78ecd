/*
 * Stand-in for Firebase Cloud Messaging, which no registry serves. Nothing is sent anywhere: it
 * keeps the set of subscribed topics, readable through getSubscribedTopics(). Topic names are
 * checked as the real SDK checks them.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        String name = checkedName(topic);
        synchronized (FirebaseMessaging.class) {
            topics.add(name);
        }
    }

    public void unsubscribeFromTopic(String topic) {
        String name = checkedName(topic);
        synchronized (FirebaseMessaging.class) {
            topics.remove(name);
        }
    }

    /** The topics subscribed to now, in the order they were first subscribed. */
    public static synchronized Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
    }

    public static synchronized void reset() {
        topics.clear();
    }

    private static String checkedName(String topic) {
        if (topic != null && topic.startsWith("/topics/")) {
            topic = topic.substring("/topics/".length());
        }
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic
                    + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}.");
        }
        return topic;
    }
}
