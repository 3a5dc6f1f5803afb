/*
 * Launches MainActivity under Robolectric the way a home-screen tap would, and brings it to the
 * state a user sees. launch() answers any permission request with every permission granted, gives
 * the window focus and runs the queued main-thread work. MainActivityTest starts the app through
 * launch(). The start test draws the decor view into a bitmap and saves it as a PNG.
 */
package com.selmeza.booster2021;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Starts the app in Robolectric as Android's launcher and a user would, and writes what the
 * screen shows to target/start.png. Run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Launches MainActivity, grants the permissions it asks for, and brings it to the front. */
    static ActivityController<MainActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // This is null when the activity asked for nothing, and then the grant step is skipped.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        if (request != null) {
            // Granting in the shadow application before the callback makes later permission checks
            // agree with the results passed in.
            shadowOf(controller.get().getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            // Pausing around the callback matches a device, where the permission dialog pauses the
            // activity and it resumes after the answer.
            controller.pause();
            controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            controller.resume();
        }
        // Focus is given after the grant, as on a device, so the work the activity does on first
        // focus runs with the permissions already in place.
        controller.windowFocusChanged(true);
        // Runs everything posted so far, so the activity is settled when it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void start() throws Exception {
        View screen = launch().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // directory does not exist.
        File file = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The app's screen: " + file);
    }
}
