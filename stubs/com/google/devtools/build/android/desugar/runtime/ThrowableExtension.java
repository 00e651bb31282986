// Stand-in for the desugar runtime's ThrowableExtension (not served; a decompilation artifact).
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}
