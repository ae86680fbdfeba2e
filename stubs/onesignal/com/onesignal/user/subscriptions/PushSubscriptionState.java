// Stand-in for the OneSignal SDK (see com.onesignal.OneSignal): a push subscription's id ("" while it has none).
package com.onesignal.user.subscriptions;

/**
 * Only the id; the SDK's also carries token and optedIn.
 */
public final class PushSubscriptionState {
    private final String id;

    public PushSubscriptionState(String id) { this.id = id; }

    public String getId() { return id; }
}
