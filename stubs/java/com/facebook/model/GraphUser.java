// Stand-in for the Facebook SDK 3 (com.facebook): a sign-in service that can't be had here.
// A Facebook user as the stand-in's settings (FacebookStandIn) give it.
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

public class GraphUser {
    private final String id, firstName, lastName, username;
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public GraphUser(String id, String firstName, String lastName, String username, String email, boolean installed) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.username = username;
        properties.put("email", email);
        if (installed)
            properties.put("installed", Boolean.TRUE);
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getUsername() {
        return username;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }
}
