/*
 * Empty interface with no members; WebVideoFragment implements it.
 */
package com.cyrevex.dettaglio;

public interface DettaglioTab {

}
