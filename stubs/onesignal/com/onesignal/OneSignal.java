// Stand-in for the OneSignal SDK in this project: the served core module has no push module here (firebase-messaging
// is not served), so it never gets a push subscription. This plain stand-in keeps the called members: after optIn()
// the device gets a subscription id (kept in the app's preferences across starts) and the observers hear of it.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import com.onesignal.debug.LogLevel;
import com.onesignal.user.subscriptions.IPushSubscriptionObserver;
import com.onesignal.user.subscriptions.PushSubscriptionChangedState;
import com.onesignal.user.subscriptions.PushSubscriptionState;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class OneSignal {
    public static final DebugManager Debug = new DebugManager();
    public static final UserManager User = new UserManager();
    private static SharedPreferences prefs;

    private OneSignal() {}

    /** An app start: the subscription this install already has, and no observers yet. */
    public static void initWithContext(Context context, String appId) {
        prefs = context.getSharedPreferences("onesignal", Context.MODE_PRIVATE);
        User.pushSubscription.id = prefs.getString("subscription_id", "");
        User.pushSubscription.observers.clear();
    }

    public static final class DebugManager {
        private LogLevel logLevel = LogLevel.VERBOSE;
        public LogLevel getLogLevel() { return logLevel; }
        public void setLogLevel(LogLevel level) { logLevel = level; }
    }

    public static final class UserManager {
        private final PushSubscription pushSubscription = new PushSubscription();
        public PushSubscription getPushSubscription() { return pushSubscription; }
    }

    public static final class PushSubscription {
        private String id = "";
        private final List<IPushSubscriptionObserver> observers = new ArrayList<>();

        /** "" until the subscription is made. */
        public String getId() { return id; }

        /** Makes the subscription (later, on the main thread, as the SDK's reply would come) if the device has none. */
        public void optIn() {
            if (!id.isEmpty()) return;
            // Asks no notification permission; the SDK's optIn prompts for it where needed, before
            // any subscription.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!id.isEmpty()) return;
                id = UUID.randomUUID().toString();
                prefs.edit().putString("subscription_id", id).apply();
                PushSubscriptionChangedState state = new PushSubscriptionChangedState(new PushSubscriptionState(id));
                for (IPushSubscriptionObserver o : new ArrayList<>(observers)) o.onPushSubscriptionChange(state);
            });
        }

        public void addObserver(IPushSubscriptionObserver observer) { observers.add(observer); }

        public void removeObserver(IPushSubscriptionObserver observer) { observers.remove(observer); }
    }
}
