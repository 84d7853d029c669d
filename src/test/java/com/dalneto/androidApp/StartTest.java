/*
 * Checks what launching MainActivity produces: the React root for component faw-mobile beneath a
 * splash view whose background is a CachedScreenDrawable, the three native modules in registration
 * order, portrait locking on phones only, intent replacement and the back button. The splash
 * helper is shared with AppLauncher.
 */
package com.dalneto.androidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static Drawable splash(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The splash is expected to sit above the React root, which makes it the last child of the
        // content view.
        return content.getChildAt(content.getChildCount() - 1).getBackground();
    }

    @Test
    public void launchShowsSplashOverTheComponentWithTheModulesInitialized() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals("faw-mobile", ((ReactRootView) content.getChildAt(0)).getJSModuleName());
        LayerDrawable splash = (LayerDrawable) splash(activity);
        assertTrue(splash instanceof CachedScreenDrawable);
        // With no cached screen saved, the splash has two layers: the bootsplash background colour
        // and a centred bitmap.
        assertEquals(2, splash.getNumberOfLayers());
        assertEquals(activity.getColor(R.color.bootsplash_background), ((ColorDrawable) splash.getDrawable(0)).getColor());
        assertEquals(Gravity.CENTER, ((BitmapDrawable) splash.getDrawable(1)).getGravity());

        // The order follows the list built in MainPackage.
        assertEquals("[I18n, LoginWithAmazon, PlaybackModule]", JsSide.context().getNativeModules().stream()
                .map(NativeModule::getName).collect(Collectors.toList()).toString());
        // The module JS gets and the static INSTANCE are expected to be the same object.
        assertSame(JsSide.module("PlaybackModule"), PlaybackModule.INSTANCE);
        assertTrue(PlaybackModule.INSTANCE.playbackSession.mediaSession.isActive());
    }

    @Test
    public void splashDrawsTheCachedScreenWhenOneWasSaved() throws Exception {
        // The file the splash is expected to read; writing it before launch makes the splash draw
        // the saved screen.
        File screen = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cachedScreen.png");
        try (FileOutputStream out = new FileOutputStream(screen)) {
            // An 8 by 8 bitmap is enough, since only the layer count and type are checked.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LayerDrawable splash = (LayerDrawable) splash(Robolectric.buildActivity(MainActivity.class).setup().get());

        // A saved screen replaces both default layers with a single bitmap layer.
        assertEquals(1, splash.getNumberOfLayers());
        assertTrue(splash.getDrawable(0) instanceof BitmapDrawable);
    }

    @Test
    public void phoneIsHeldInPortrait() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletMayRotate() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void newIntentReplacesTheIntentThatOnStartReads() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("app://track/7"));

        // Pausing, stopping and restarting runs onStart again, which should see and log the new
        // intent's data.
        controller.newIntent(intent).pause().stop().restart();

        assertSame(intent, controller.get().getIntent());
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(log -> log.msg.equals("onStart intent data=app://track/7")));
    }

    @Test
    public void backAtTheRootMovesTheTaskToTheBackground() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Pressing back at the root is expected to move the task to the background instead of
        // finishing the activity.
        activity.onBackPressed();

        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }
}
