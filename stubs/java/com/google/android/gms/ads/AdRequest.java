package com.google.android.gms.ads;

/** Stand-in for the ad service's request. The ad service is not rebuilt, so it carries nothing. */
public class AdRequest {

    public static class Builder {
        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
