// Stand-in for the OneSignal SDK (see com.onesignal.OneSignal): told when the push subscription changes.
package com.onesignal.user.subscriptions;

public interface IPushSubscriptionObserver {
    void onPushSubscriptionChange(PushSubscriptionChangedState state);
}
