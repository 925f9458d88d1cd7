/*
 * Stand-in for the ad service's AdRequest, which no registry here serves. No request ever reaches
 * an ad server.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
