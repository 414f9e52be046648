// Stand-in for the Millennial Media SDK exception: thrown when an ad cannot be made or shown.
package com.millennialmedia;

public class MMException extends Exception {
    private static final long serialVersionUID = 1L;

    public MMException(String message) {
        super(message);
    }
}
