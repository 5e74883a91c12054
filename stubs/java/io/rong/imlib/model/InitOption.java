// Stands in for the IM SDK: start-up options.
package io.rong.imlib.model;

public class InitOption {
    public static class Builder {
        /** The stand-in pushes nothing. */
        public Builder enablePush(boolean enablePush) {
            return this;
        }

        public InitOption build() {
            return new InitOption();
        }
    }
}
