/*
 * Singleton holding the shared gesture state; setState acts only when the state actually changes,
 * logging it and then posting a notification under NotificationKey.
 */
package com.dranefen.kaidianbao.ui.home;

import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.nslogger.NSLogger;

public class GestureStateManager {
    public final static GestureStateManager manager = new GestureStateManager();

    private GestureState state = GestureState.GS_None;

    private GestureStateManager() {
    }

    public void setState(GestureState new_state) {
        if (this.state != new_state) {
            GestureState old_state = this.state;

            this.state = new_state;

            NSLogger.LOG_APP(0, "GestureStateManager.setState: " + new_state.toString());

            // The payload is the previous state, while getState already returns the new one
            // because the assignment comes before the post, so listeners can compare both.
            MyNotificationManager.manager.postNotification(NotificationKey, old_state);
        }
    }

    public GestureState getState() {
        return state;
    }

    public static final String NotificationKey = "EditingNotificationKey";
}
