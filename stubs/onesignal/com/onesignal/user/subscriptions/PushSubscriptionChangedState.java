// Stand-in for the OneSignal SDK (see com.onesignal.OneSignal): the push subscription after a change.
package com.onesignal.user.subscriptions;

/**
 * No previous state here; the SDK's also gives getPrevious().
 */
public final class PushSubscriptionChangedState {
    private final PushSubscriptionState current;

    public PushSubscriptionChangedState(PushSubscriptionState current) { this.current = current; }

    public PushSubscriptionState getCurrent() { return current; }
}
