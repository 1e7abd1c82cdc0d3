// Stand-in for a Facebook user profile, which can't be had here: the stand-in login keeps no
// profile apart from the Graph "me" answer, so none is ever made (see ProfileTracker).
package com.facebook;

public class Profile {
    private final String name;

    private Profile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
