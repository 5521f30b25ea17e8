// Stand-in (not served: com.android.support is not in the registry) for the old support library class that BetterSpinner calls.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the one method of the old support library that
 * com.weiwangcn.betterspinner:library-material:1.1.0 calls
 * (MaterialBetterSpinner.setCompoundDrawablesWithIntrinsicBounds). The support library
 * (com.android.support:*) is not served, and a Maven build has no jetifier.
 */
public final class ContextCompat {
    private ContextCompat() {}

    public static Drawable getDrawable(Context context, int id) {
        return androidx.core.content.ContextCompat.getDrawable(context, id);
    }
}
