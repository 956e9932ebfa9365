/*
 * A single query: true means images must not be fetched from the network.
 */
package com.apptimize;

/**
 * The switch that RemoteImageCache checks before it fetches an image from the network.
 */
interface ImageStore {
    boolean isDisabled();
}
