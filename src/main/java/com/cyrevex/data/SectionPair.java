/*
 * Two sections, left and right, each created empty.
 */
package com.cyrevex.data;

public class SectionPair {
    public Section left = new Section();
    public Section right = new Section();
}
