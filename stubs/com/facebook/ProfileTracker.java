// Stand-in for the Facebook profile tracker, which can't be had here: the stand-in login keeps no
// profile, so no profile change is ever reported.
package com.facebook;

public abstract class ProfileTracker {

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
    }
}
