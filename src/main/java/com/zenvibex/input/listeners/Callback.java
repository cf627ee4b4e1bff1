/*
 * Marker interface declaring no methods.
 */
package com.zenvibex.input.listeners;

public interface Callback {
}
