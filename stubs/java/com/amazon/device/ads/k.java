// Stand-in for the Amazon Mobile Ads load error (shortened name k): carries the reason a load failed.
package com.amazon.device.ads;

public class k {
    private final String message;

    public k(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError: " + message;
    }
}
