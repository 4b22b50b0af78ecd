/*
 * Stand-in for Firebase Cloud Messaging, which no registry serves. Nothing is sent anywhere: it
 * keeps the set of subscribed topics, readable through getSubscribedTopics(), and prints each
 * change as "[messaging] subscribe topic" or "[messaging] unsubscribe topic".
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Firebase returns a Task here; this stub returns nothing and sends no request.
     */
    public void subscribeToTopic(String topic) {
        synchronized (FirebaseMessaging.class) {
            topics.add(topic);
        }
        System.out.println("[messaging] subscribe " + topic);
    }

    public void unsubscribeFromTopic(String topic) {
        synchronized (FirebaseMessaging.class) {
            topics.remove(topic);
        }
        System.out.println("[messaging] unsubscribe " + topic);
    }

    /** The topics subscribed to now, in the order they were first subscribed. */
    public static synchronized Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
    }

    public static synchronized void reset() {
        topics.clear();
    }
}
