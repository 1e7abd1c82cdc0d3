// Stand-in for a Firebase Cloud Messaging message, which can't be had here: it carries the data
// map the push host hands in. Such pushes are data messages only, so there is no sender and no
// notification part.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getFrom() {
        return null;
    }

    public Notification getNotification() {
        return null;
    }

    public static class Notification {

        private Notification() {
        }

        public String getBody() {
            return null;
        }
    }
}
