package com.lanmezo.universal.internal.api;

import java.util.Locale;

/**
 * Values of the Authorization header the platform API accepts.
 */
public final class Headers {

    public static final String AUTHORIZATION = "Authorization";

    private Headers() {
    }

    public enum Authorization {
        /** An agent session token. */
        TOKEN("Token %s"),
        /** A guest or attendee, known by the reference (cfg.lanmezo()) only. */
        REFERENCE("Reference %s"),
        BEARER_REFERENCE("Bearer %s"),
        API_KEY("ApiKey %s"),
        /** An agent session token and the agent's login. */
        TOKEN_AND_LOGIN("Token %s;login=%s");

        private final String format;

        Authorization(String format) {
            this.format = format;
        }

        /**
         * Needs as many values as the format has %s: TOKEN_AND_LOGIN.with("abc", "bob") gives
         * "Token abc;login=bob". Too few make String.format throw; extra ones are ignored.
         */
        public String with(String... values) {
            return String.format(Locale.US, format, (Object[]) values);
        }
    }
}
