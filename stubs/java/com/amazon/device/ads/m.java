// Stand-in for the Amazon Mobile Ads listener (shortened name m): loaded, failed, expanded, collapsed, dismissed.
package com.amazon.device.ads;

public interface m {
    void a(c ad, q properties); // loaded

    void a(c ad, k error); // failed to load

    void a(c ad); // expanded (shown)

    void b(c ad); // collapsed

    void c(c ad); // dismissed
}
