/*
 * Marker interface with no members, implemented by both row fragments in this package.
 */
package com.oa.client.ui.menu.madonna;

public interface Madonnable {
}
