/*
 * Test helper declared in the SDK's own package so that it can reach the package-private
 * constructors. From a raw JSON payload it builds the objects the SDK would pass to the app's
 * foreground and opened handlers.
 */
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

/**
 * What the OneSignal SDK (4.8.12) hands the app's handlers for a push payload ("alert" = body, "custom" =
 * {"i": notification id, "a": additionalData}); its constructors are package-private.
 */
public final class TestPush {

    private TestPush() {
    }

    /** As NotificationBundleProcessor builds it for the foreground handler. */
    public static OSNotificationReceivedEvent received(Context context, JSONObject payload) {
        return new OSNotificationController(context, new OSNotification(payload), payload, false, true, null).getNotificationReceivedEvent();
    }

    /** As OneSignal builds it for the opened handler when the notification is tapped. */
    public static OSNotificationOpenedResult opened(JSONObject payload) {
        // The Opened action type with a null action id stands for a tap on the notification itself
        // rather than on an action button.
        return new OSNotificationOpenedResult(new OSNotification(payload), new OSNotificationAction(OSNotificationAction.ActionType.Opened, null));
    }
}
