// Stand-in for the Google+ entry point: API and scope names for the client builder, and empty options.
package com.google.android.gms.plus;

public final class Plus {
    /**
     * These are plain strings here, where Google+ uses Api and Scope objects.
     */
    public static final String API = "plus.api";
    public static final String SCOPE_PLUS_LOGIN = "plus.login.scope";

    private Plus() {
    }

    public static final class PlusOptions {
        private PlusOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }
}
