// Stand-in for the OneSignal SDK's log levels (see com.onesignal.OneSignal): the one level the app sets.
package com.onesignal.debug;

/**
 * Only VERBOSE; the SDK's LogLevel also has NONE through DEBUG.
 */
public enum LogLevel { VERBOSE }
