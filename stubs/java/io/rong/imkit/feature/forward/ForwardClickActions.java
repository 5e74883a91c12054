// Stands in for the IM SDK's kit: base of the "forward" multi-select action.
package io.rong.imkit.feature.forward;

public abstract class ForwardClickActions implements IClickActions {
    public enum ForwardType {
        SINGLE(0), MULTI(1);

        private final int value;

        ForwardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
