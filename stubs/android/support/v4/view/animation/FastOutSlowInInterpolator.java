// Stand-in for the support library's FastOutSlowInInterpolator, under the old name that refresh-header-material
// 2.1.0 (built against the support library, meant to be jetified) creates: AndroidX's interpolator.
package android.support.v4.view.animation;

public class FastOutSlowInInterpolator extends androidx.interpolator.view.animation.FastOutSlowInInterpolator {
}
