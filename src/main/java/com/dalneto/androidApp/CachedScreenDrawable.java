/*
 * Builds a layered drawable once, in the constructor. If a screen image was saved as
 * cachedScreen.png in the app's files directory, that image becomes the only layer. Otherwise a
 * solid bootsplash background colour is layered under the bootsplash logo. The application context
 * is read from MainApplication, so this can only be constructed once that context is available.
 */
package com.dalneto.androidApp;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * Draws the cached screen if available, otherwise draws a Bootsplash.
 */
public class CachedScreenDrawable extends LayerDrawable {
    public CachedScreenDrawable() {
        // Starts with no layers; the addLayer calls below append in order, and later layers are
        // drawn on top of earlier ones.
        super(new Drawable[0]);

        final Context context = MainApplication.getAppContext();

        final File filesDir = context.getFilesDir();
        final File screen = new File(filesDir, "cachedScreen.png");
        // If a cached screen was saved, draw it
        if (screen.exists()) {
            addLayer(
                    new BitmapDrawable(
                            context.getResources(),
                            screen.toString()
                    )
            );
        } else { // No cached screen - fallback to Bootsplash
            addLayer(new ColorDrawable(context.getResources().getColor(R.color.bootsplash_background)));
            // The cast requires this mipmap to resolve to a BitmapDrawable. Centre gravity then
            // draws the logo at its own size in the middle, rather than stretched over the whole
            // background layer.
            BitmapDrawable bootsplashDrawable = (BitmapDrawable) ContextCompat.getDrawable(
                    context,
                    R.mipmap.bootsplash_logo
            );
            bootsplashDrawable.setGravity(Gravity.CENTER);
            addLayer(bootsplashDrawable);
        }
    }
}
