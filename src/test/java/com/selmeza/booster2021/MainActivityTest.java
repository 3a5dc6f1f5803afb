/*
 * Drives MainActivity under Robolectric with native graphics, starting it through StartApp.launch
 * with permissions granted and window focus given. The tests act as a user would: they click views
 * by id, touch knobs and sliders with a down-up pair, and advance the main looper so that flip
 * animations and delayed work finish. They read results from views, from the activity's private
 * fields by reflection, from the audio effects and AudioManager, from the settings preferences,
 * and from log lines tagged ads, one per interstitial shown. The log is cleared before each test,
 * so those counts start at zero.
 */
package com.selmeza.booster2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void clearLog() {
        ShadowLog.clear();
    }

    private void start() {
        activity = StartApp.launch().get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    private <T> T field(String name) {
        // Reads a private field of the activity by name, so renaming that field breaks these tests
        // at run time, not at compile time.
        return ReflectionHelpers.getField(activity, name);
    }

    private static void idle(long millis) {
        // Runs the main-thread work that falls due within the given time, which is how animations
        // and postDelayed tasks complete here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point: the views act on the down event and only drop their
        // pressed look on the up.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Touches a knob at the given canvas angle (0 is right, 90 is down) near its rim. */
    private static void turn(View knob, double degrees) {
        // A radius of 0.4 of the shorter side stays inside the knob's square. The knob reads only
        // the angle of the touch, not its distance from the centre.
        float radius = Math.min(knob.getWidth(), knob.getHeight()) * 0.4F;
        touch(knob, knob.getWidth() / 2.0F + (float) (radius * Math.cos(Math.toRadians(degrees))),
                knob.getHeight() / 2.0F + (float) (radius * Math.sin(Math.toRadians(degrees))));
    }

    private void flipToEqualizer() {
        view(R.id.ivEqualizer).performClick();
        // Idles long enough for both halves of the flip animation to end before any face is
        // checked.
        idle(1000);
    }

    private short bandLevel(int band) {
        // Band levels are in millibels, so a displayed level of 15 reads back as 1500.
        return this.<Equalizer>field("equalizer").getBandLevel((short) band);
    }

    private int interstitials() {
        return ShadowLog.getLogsForTag("ads").size();
    }

    private SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    @Test
    public void startAsksForMissingPermissionsThenShowsTheFrontFace() {
        // Built without StartApp.launch, so the permission request stays unanswered and its
        // recorded list can be compared with the activity's own list.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList(activity.permissionsList),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Once start() has answered the request, every front-face control is shown and the
        // equalizer face is not.
        start();
        for (int id : new int[]{R.id.volumnBar, R.id.vbBass, R.id.vbStereo, R.id.visualizerView, R.id.play,
                R.id.ivEqualizer, R.id.ivHide, R.id.ivQuit, R.id.inapp}) {
            assertTrue(view(id).isShown());
        }
        assertFalse(view(R.id.eqSeekbar60).isShown());
    }

    @Test
    public void deniedPermissionsSetNothingUp() {
        // All denied, then only the first (storage) granted and recording denied.
        for (int first : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            // Four results are passed, and recording is denied in both rounds; either way the
            // activity builds no views and leaves ads null.
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.onRequestPermissionsResult(MainActivity.MULTIPLE_PERMISSIONS, activity.permissionsList,
                    new int[]{first, PackageManager.PERMISSION_DENIED,
                            PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            assertNull(activity.findViewById(R.id.volumnBar));
            assertNull(activity.ads);
        }
    }

    @Test
    public void volumeKnobStartsAtTheMusicVolumeAndSetsIt() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Full volume is set before start, so the knob must open at progress 1. Touching straight
        // up (270) is expected to be half of the arc, which gives half the maximum, rounded.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        start();
        VolumnBar knob = view(R.id.volumnBar);
        assertEquals(1.0F, (float) ReflectionHelpers.getField(knob, "progress"), 0.001F);
        turn(knob, 270);
        assertEquals(Math.round(max * 0.5F), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void knobIsHeldWithinItsArc() {
        start();
        AudioManager audio = field("audioMananger");
        // 60 degrees is outside the arc and nearer its end, so the volume goes to the maximum; 120
        // is nearer its start, so the volume goes to 0.
        turn(view(R.id.volumnBar), 60);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        turn(view(R.id.volumnBar), 120);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void bassKnobSetsTheBassBoostStrength() {
        start();
        turn(view(R.id.vbBass), 270);
        // Straight up is half of the bass knob's arc, so the expected strength is 500 of 1000.
        assertEquals(500, this.<BassBoost>field("bassBoost").getRoundedStrength());
    }

    @Test
    public void stereoKnobSetsTheVirtualizerStrength() {
        start();
        turn(view(R.id.vbStereo), 0);
        // Angle 0 is 220 degrees into a 260-degree arc that starts at 140, so the expected
        // strength is 220/260 of 1000, about 846, with a tolerance of 1 for rounding.
        assertEquals(Math.round(220 / 260.0F * 1000), this.<Virtualizer>field("stereo").getRoundedStrength(), 1);
    }

    @Test
    public void visualizerDrawsTheCapturedWaveformAndIsRemadeOnResume() {
        ActivityController<MainActivity> controller = StartApp.launch();
        activity = controller.get();
        Visualizer first = field("visualizer");
        // Pause followed by resume must release the first visualizer, so reading it throws, and
        // must leave a new one in the field.
        controller.pause().resume();
        assertThrows(IllegalStateException.class, first::getEnabled);
        ShadowVisualizer visualizer = Shadow.extract(this.<Visualizer>field("visualizer"));
        // The source fills each capture, and triggerDataCapture hands it on through the activity
        // to the visualizer view, which is then drawn into the bitmap.
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            public int getWaveForm(byte[] waveform) {
                Arrays.fill(waveform, (byte) 192);
                return AudioEffect.SUCCESS;
            }
        });
        visualizer.triggerDataCapture();
        View view = view(R.id.visualizerView);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // 192 lies a quarter of the height above the middle line of silence.
        assertNotEquals(0, bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 4));
        // The middle line stays clear, which shows the line is drawn at the samples' height and
        // not at silence.
        assertEquals(0, bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2));
    }

    @Test
    public void flipTurnsToTheEqualizerAndBack() {
        start();
        flipToEqualizer();
        assertTrue(view(R.id.eqSeekbar60).isShown());
        assertFalse(view(R.id.volumnBar).isShown());
        // Flipping back needs the looper idled too before the faces are checked.
        view(R.id.ivBack).performClick();
        idle(1000);
        assertTrue(view(R.id.volumnBar).isShown());
        assertFalse(view(R.id.eqSeekbar60).isShown());
    }

    @Test
    public void bandSliderSetsItsLevelLabelAndCustomNameUpToItsEnds() {
        start();
        flipToEqualizer();
        VerticalSeekBar slider = view(R.id.eqSeekbar230);
        // y 0 is above the top thumb centre, so progress clamps to 0, which the activity shows as
        // 15; the bottom edge clamps to 1 and shows as -15.
        touch(slider, slider.getWidth() / 2.0F, 0);
        assertEquals("15", text(R.id.eq230Text));
        assertEquals(1500, bandLevel(1));
        // Moving a slider by hand changes the preset name to Custom.
        assertEquals("Custom", text(R.id.presetSoundEffectName));
        touch(slider, slider.getWidth() / 2.0F, slider.getHeight());
        assertEquals("-15", text(R.id.eq230Text));
        assertEquals(-1500, bandLevel(1));
    }

    @Test
    public void pickingAPresetSetsSlidersLabelsBandsNameAndSetting() {
        start();
        flipToEqualizer();
        view(R.id.prestSoundEffect).performClick();
        ListView list = view(R.id.prsetEQList);
        assertTrue(list.isShown());
        // Position 6 is the seventh preset in EQValues, whose 910 Hz level is 9.
        list.performItemClick(null, 6, 6);
        assertFalse(list.isShown());
        assertEquals("Heavy Metal", text(R.id.presetSoundEffectName));
        assertEquals("9", text(R.id.eq910Text));
        assertEquals(900, bandLevel(2));
        // Slider progress is (level - 15) / -30, so level 9 gives 0.2, and levels 15 and -15 give
        // 0 and 1.
        assertEquals((9 - 15) / -30.0F, this.<VerticalSeekBar>view(R.id.eqSeekbar910).getProgress(), 0.001F);
        assertEquals(6, settings().getInt("preset", 0));
        view(R.id.prestSoundEffect).performClick();
        // Clicking the mask closes the open list without picking a preset.
        view(R.id.mask).performClick();
        assertFalse(list.isShown());
    }

    @Test
    public void savedPresetComesBackOnFirstFocus() {
        // Stored before start, so the preset is applied when the window first gains focus; Rock's
        // 14 kHz level in EQValues is 5.
        settings().edit().putInt("preset", 2).commit();
        start();
        assertEquals("Rock", text(R.id.presetSoundEffectName));
        assertEquals("5", text(R.id.eq14kText));
        assertEquals(500, bandLevel(4));
    }

    @Test
    public void presetOutOfRangeEndsInTheToastWithNothingSaved() {
        // 99 is past the end of the preset arrays, so applying it ends in the activity's toast,
        // and the stored value is left unchanged.
        settings().edit().putInt("preset", 99).commit();
        start();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Equalizer Presets not supported"));
        assertEquals(99, settings().getInt("preset", 0));
    }

    @Test
    public void switchOffResetsAndDisablesSwitchOnRestoresSliders() {
        start();
        flipToEqualizer();
        VerticalSeekBar slider = view(R.id.eqSeekbar60);
        // Band 0 is raised to 15 first, so the test can tell the reset to 300 (the first preset's
        // 60 Hz level of 3) apart from the restore to 1500.
        touch(slider, slider.getWidth() / 2.0F, 0);
        view(R.id.ivToggle).performClick();
        assertTrue(view(R.id.shadow).isShown());
        assertEquals(300, bandLevel(0));
        assertFalse(this.<Equalizer>field("equalizer").getEnabled());
        assertFalse(this.<BassBoost>field("bassBoost").getEnabled());
        assertFalse(this.<Virtualizer>field("stereo").getEnabled());
        view(R.id.ivToggle).performClick();
        assertFalse(view(R.id.shadow).isShown());
        assertEquals(1500, bandLevel(0));
        assertTrue(this.<Equalizer>field("equalizer").getEnabled());
    }

    @Test
    public void whileSwitchedOffSlidersKnobsAndPresetListIgnoreTheUser() {
        start();
        flipToEqualizer();
        view(R.id.ivToggle).performClick();
        VerticalSeekBar slider = view(R.id.eqSeekbar60);
        // While the switch is off the slider ignores this touch, and band 0 keeps the reset level
        // of 300.
        touch(slider, slider.getWidth() / 2.0F, 0);
        assertEquals(300, bandLevel(0));
        view(R.id.prestSoundEffect).performClick();
        assertFalse(view(R.id.prsetEQList).isShown());
        view(R.id.ivBack).performClick();
        idle(1000);
        // Back on the front face, the bass knob ignores touches too, so the strength stays 0.
        turn(view(R.id.vbBass), 270);
        assertEquals(0, this.<BassBoost>field("bassBoost").getRoundedStrength());
    }

    @Test
    public void playShowsWithoutMusicAndOpensTheMusicPlayer() {
        start();
        assertTrue(view(R.id.play).isShown());
        view(R.id.play).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.intent.action.MUSIC_PLAYER", started.getAction());
    }

    @Test
    public void hideMovesTheAppToTheBack() {
        start();
        view(R.id.ivHide).performClick();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void longPressOnHideSavesPresetZeroAndExits() {
        settings().edit().putInt("preset", 4).commit();
        start();
        // System.exit must not end the test JVM, so this security manager records the exit status
        // and throws instead. The catch swallows that throw, and finally puts the previous manager
        // back.
        SecurityManager before = System.getSecurityManager();
        final int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission permission) {
            }

            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            view(R.id.ivHide).performLongClick();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(0, exitStatus[0]);
        // The preset is saved as 0 before the exit, replacing the 4 stored at the start.
        assertEquals(0, settings().getInt("preset", -1));
    }

    @Test
    public void quitClosesTheActivity() {
        start();
        view(R.id.ivQuit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removeAdsWithNoStoreStaysUnpaidUntilAPurchaseStopsTheAds() {
        start();
        // With no store to buy from, clicking remove-ads changes nothing: the button stays, and
        // the flip still shows an interstitial.
        view(R.id.inapp).performClick();
        assertTrue(view(R.id.inapp).isShown());
        flipToEqualizer();
        assertEquals(1, interstitials());
        // A purchase of ITEM_SKU hides the button and stores false under HayYaNahe's value, which
        // turns ads off, so the switch that follows logs no new interstitial.
        activity.onProductPurchased(MainActivity.ITEM_SKU, null);
        assertEquals(View.INVISIBLE, view(R.id.inapp).getVisibility());
        assertFalse(activity.getSharedPreferences("HayYaNahe", Context.MODE_PRIVATE).getBoolean("value", true));
        view(R.id.ivToggle).performClick();
        idle(1000);
        assertEquals(1, interstitials());
    }

    @Test
    public void flipAndSwitchShowAnInterstitial() {
        start();
        flipToEqualizer();
        assertEquals(1, interstitials());
        view(R.id.ivToggle).performClick();
        // The switch's interstitial comes between 400 and 600 ms after the click, so it is not
        // logged at 400 but is logged by 600.
        idle(400);
        assertEquals(1, interstitials());
        idle(200);
        assertEquals(2, interstitials());
    }
}
