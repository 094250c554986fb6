package com.google.android.gms.ads;

import java.util.List;

/** Stand-in (대역) for Mobile Ads' RequestConfiguration. */
public final class RequestConfiguration {
    private RequestConfiguration() {}

    public static final class Builder {
        /**
         * The ids are dropped, while the real builder keeps them.
         */
        public Builder setTestDeviceIds(List<String> ids) { return this; }
        public RequestConfiguration build() { return new RequestConfiguration(); }
    }
}
