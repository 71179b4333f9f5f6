package com.platform.unitils;

/**
 * The build's platform type; nothing sets it, so it keeps its default.
 */
public class PlatformType {
    /**
     * Public and mutable; readers see 0 until some code assigns it.
     */
    public static int platformType = 0;
}
