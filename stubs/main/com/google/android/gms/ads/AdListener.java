/*
 * Stand-in for the ad service's AdListener. The stand-in ads never load, so no callback is made.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
