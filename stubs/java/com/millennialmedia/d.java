// Stand-in for the Millennial Media SDK exception (shortened name d): thrown when an ad cannot be made or shown.
package com.millennialmedia;

public class d extends Exception {
    private static final long serialVersionUID = 1L;

    public d(String message) {
        super(message);
    }
}
