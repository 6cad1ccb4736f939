package cxro.common.device.motion;

/**
 * Component move failure modes.
 */
public enum Result {
    /** No errors */
    OK(0),
    /** The device is already moving */
    BUSY(2),
    /** The destination cannot be reached: not initialized, unconnected, etc. */
    UNREACHABLE(3),
    /** Limit Error, including low, high, or illegal both set. */
    LIMIT_ERROR(4),
    /** The move was interrupted. */
    STOPPED(5),
    /** The device is locked for another operation: a concurrent move etc. */
    LOCKED(6),
    /** The device is off: not enabled, out of firmware upload mode, etc. */
    DISABLED(7),
    /** Not Initialized */
    UNINITIALIZED(8),
    /** Disconnected */
    DISCONNECTED(9),
    /** Some other unknown or non-mapped failure mode */
    OTHER(255);
    /**
     * The codes are not contiguous: 1 and 10 to 254 have no constant.
     */
    private final int value;

    private Result(int value) {
        this.value = value;
    }

    /**
     * Any code without a constant, such as 1, maps to OTHER.
     */
    public static Result fromInt(int value) {
        for (Result result : Result.values()) {
            if (result.value == value) {
                return result;
            }
        }
        return OTHER;
    }

    public int toInt() {
        return this.value;
    }
}
