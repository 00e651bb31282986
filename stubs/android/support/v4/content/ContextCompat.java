// Stand-in for the support library's ContextCompat, under the old name that refresh-header-material 2.1.0
// (built against the support library, meant to be jetified) calls: AndroidX's class, whose statics it inherits.
package android.support.v4.content;

public class ContextCompat extends androidx.core.content.ContextCompat {
}
