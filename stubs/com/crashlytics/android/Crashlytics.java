// Stand-in for the Crashlytics crash-report kit, which can't be had here: a kit object that
// Fabric.with takes and that reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
