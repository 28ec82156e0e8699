// Stand-in for the Google Mobile Ads SDK, which can't be had here: a request carries nothing to a server.
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {
        public Builder() {
        }

        // test devices make no difference to a placeholder
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
