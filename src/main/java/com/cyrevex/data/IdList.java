/*
 * Serializable wrapper around a list of string ids, initially empty.
 */
package com.cyrevex.data;

import java.io.Serializable;
import java.util.ArrayList;

public class IdList implements Serializable {
    public ArrayList<String> ids = new ArrayList<>();
}
