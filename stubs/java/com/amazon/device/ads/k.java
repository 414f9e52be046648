// Stand-in for the Amazon Mobile Ads load error (shortened name k): carries the reason a load failed.
package com.amazon.device.ads;

public class k {
    public k(String message) {
    }
}
