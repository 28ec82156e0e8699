// Stand-in for the i-mobile SDK, which can't be had here: why a spot failed.
package jp.co.imobile.sdkads.android;

public enum FailNotificationReason {
    NOT_STARTED
}
