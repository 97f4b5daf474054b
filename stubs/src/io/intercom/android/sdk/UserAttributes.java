/* Stand-in for the Intercom SDK's user attributes (see Intercom.java): a name and custom attributes. */
package io.intercom.android.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Builder collects "name" and custom attributes; build copies the map, so later builder calls
 * don't change it.
 */
public class UserAttributes {
    private final Map<String, String> attributes;

    private UserAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public static class Builder {
        private final Map<String, String> attributes = new HashMap<>();

        public Builder withName(String name) {
            attributes.put("name", name);
            return this;
        }

        public Builder withCustomAttribute(String key, String value) {
            attributes.put(key, value);
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes(new HashMap<>(attributes));
        }
    }
}
