// Stand-in for a Google Play services call status, which can't be had here: the stand-in calls
// always succeed, and the callers read nothing from it.
package com.google.android.gms.common.api;

public class Status {
}
