package com.google.devtools.build.android.desugar.runtime;

/**
 * Stand-in for the class that Android's desugar tool puts into a dex: only the member the code
 * calls, handing on to Throwable.
 */
public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
