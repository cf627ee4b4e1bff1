/*
 * Exposes a pixel height; strip renderers report their primary layer's height.
 */
package com.zenvibex.minuum.ui;

public interface HeightProvider {
    int getHeight();
}
