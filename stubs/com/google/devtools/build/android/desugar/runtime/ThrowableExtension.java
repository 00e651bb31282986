// Stand-in for the desugaring tool's runtime class ThrowableExtension (generated at build time by Android's desugarer, not served).
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}
