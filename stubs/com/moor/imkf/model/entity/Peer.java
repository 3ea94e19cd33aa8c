/*
 * Stand-in for the 7moor customer-service SDK's Peer (com.moor.imkf.model.entity), which no
 * registry serves: a skill group that a chat can be opened with.
 */
package com.moor.imkf.model.entity;

import java.io.Serializable;

public class Peer implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
