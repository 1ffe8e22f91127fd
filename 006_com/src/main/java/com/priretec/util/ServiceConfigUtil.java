/*
 * Reads service start flags from the default configuration, passing true as the fallback for each
 * property, with the global Services.Enable flag gating the per-class ones.
 */
package com.priretec.util;

public class ServiceConfigUtil {
    private static final ConfigProp conf = ConfigFactory.getDefaultConfig();

    public static boolean isAllNotStart() {
        final String paramName = "Services.Enable";
        return conf.getProperty(paramName, true);
    }

    /**
     * The property name uses the class's simple name, so a class Foo reads Foo.Enable; the result
     * is true only when both the global flag and the class flag are true.
     */
    public static boolean isAllNotStart(Class className) {
        final String paramName = className.getSimpleName() + ".Enable";
        return isAllNotStart() && conf.getProperty(paramName, true);
    }

    /**
     * Returns false unless the class is enabled; only then is the windowOpened property read.
     */
    public static boolean isStartOpenWindow(Class className) {
        if (isAllNotStart() && isAllNotStart(className)) {
            final String paramName = className.getSimpleName() + ".windowOpened";
            return conf.getProperty(paramName, true);
        } else {
            return false;
        }
    }

    public static boolean isStartPermitExit(Class className) {
        if (isAllNotStart() && isAllNotStart(className)) {
            final String paramName = className.getSimpleName() + ".isPermitToExit";
            return conf.getProperty(paramName, true);
        } else {
            return false;
        }
    }
}
