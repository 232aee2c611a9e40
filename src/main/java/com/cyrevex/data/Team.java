/*
 * Serializable team record; notify defaults to true, other fields empty.
 */
package com.cyrevex.data;

import java.io.Serializable;

public class Team implements Serializable {
    public String id = "";
    public String name = "";
    public String twitter = "";
    public boolean notify = true;
}
