package cxro.common.device.motion;

/**
 * Status bits of one axis, as the controllers compose them: 1 ready, 2 stopped, 4 enabled and
 * 8 initialized. A controller may add bits of its own above these, such as switch inputs.
 */
public final class Status {

    private final int value;

    public Status(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
