// Stand-in for a Firebase Remote Config value (com.google.firebase.remoteconfig), which no registry
// here serves: one value, kept as its string.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public boolean asBoolean() {
        // Only "true" counts here; Firebase also takes "1", "yes" or "on".
        return Boolean.parseBoolean(value);
    }
}
