/*
 * Builds a one-screen sound booster that drives the Android Equalizer, BassBoost, Virtualizer and
 * Visualizer effects on audio session 0, together with the music stream volume. A Rotate3DView
 * holds two faces. The front has rotary knobs for volume, bass and virtualizer plus a waveform
 * view, and the back has five vertical seek bars, one per equalizer band, with a preset list and
 * an on/off toggle. Setup runs through init only after the required permissions are granted, and
 * init must call setContentView before initViews, which creates the effects before any view reads
 * their ranges or strengths. A chosen preset moves the bars, sets the band levels and is saved in
 * the "settings" preferences, then reapplied on the first window focus of a later start.
 */
package com.selmeza.booster2021;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Registered as the BillingProcessor handler in init, so the billing callbacks near the end of the
 * class are invoked by that processor.
 */
public class MainActivity extends Activity implements BillingProcessor.IBillingHandler {
    Dialog dialog;
    private static MainActivity mainActivity;
    /**
     * Fetched in initViews; the volume knob reads the music stream volume from it at start and
     * writes that volume through it.
     */
    private AudioManager audioMananger = null;
    private BassBoost bassBoost = null;
    private VerticalSeekBar eq14000Hz = null;
    private TextView eq14000HzText = null;
    private VerticalSeekBar eq230Hz = null;
    private TextView eq230HzText = null;
    private VerticalSeekBar eq3600Hz = null;
    private TextView eq3600HzText = null;
    private VerticalSeekBar eq60Hz = null;
    private TextView eq60HzText = null;
    private VerticalSeekBar eq910Hz = null;
    private TextView eq910HzText = null;
    /**
     * Created in initViews along with bassBoost and stereo; it stays null until permissions allow
     * setup, which onWindowFocusChanged and onDestroy both check for.
     */
    private Equalizer equalizer = null;
    private RelativeLayout equalizerContainer = null;
    /**
     * Read from settings in onResume; when false, the flip handlers swap container visibility
     * instead of animating.
     */
    private boolean flipAnimationEnable = true;
    private FrameLayout giftLayout;
    private SpriteButtonListener giftButtonListener = null;
    private TextView giftNum;
    /**
     * Mirrors the last state passed to setEqualizerEnable; the preset list opens and closes only
     * while it is true.
     */
    private boolean isEqualizerEnable = true;
    /**
     * Set false once the saved preset has been applied on the first window focus, so that happens
     * once per activity instance.
     */
    private boolean isFirstStart = true;
    private boolean isPresetListShow = false;
    private ImageView ivHide = null;
    private ImageView ivQuit = null;
    private ImageView ivToggle = null;
    /**
     * Music stream volume index and its maximum, read in initViews; the volume knob's start
     * position is curVolumn / maxVolumn.
     */
    private int curVolumn;
    private int maxVolumn;
    /**
     * Band level bounds from Equalizer.getBandLevelRange, in millibels; every band-level formula
     * in this class scales between them.
     */
    private short maxEQLevel;
    private short minEQLevel;
    private ImageView mask = null;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int MULTIPLE_PERMISSIONS = 4;
    /**
     * Every entry is checked in checkPermissions, and setup runs only when all of them are
     * granted.
     */
    String[] permissionsList = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RESTART_PACKAGES
    };
    private ImageView playBtn = null;
    private ListView presetEQList = null;
    private TextView presetSoundEffectName = null;
    private Rotate3DView rotate3dView = null;
    private ImageView shadow = null;
    private Virtualizer stereo = null;
    private VolumnBar vbBass = null;
    private VolumnBar vbStereo = null;
    private LinearLayout virtualizerContainer = null;
    private Visualizer visualizer = null;
    private VisualizerView visualizerView = null;
    private VolumnBar volumnBar = null;
    /**
     * Loaded from the private "settings" file in onResume and onWindowFocusChanged; setPreset
     * writes the chosen preset index to it under "preset".
     */
    private SharedPreferences settings;
    ImageView inapp;
    public ads ads;

    // Maps a preset value in [-15, 15] onto the equalizer's band level range.
    private short caculateEQLevel(int level) {
        // For a band range of -1500 to 1500, level 0 gives 0.5 * 3000 - 1500 = 0, level 15 gives
        // 1500 and level -15 gives -1500. The float division keeps fractions until the final cast
        // to short.
        return (short) ((level + 15) / 30.0F * (this.maxEQLevel - this.minEQLevel) + this.minEQLevel);
    }

    /**
     * Inverse of caculateVSeekProgress: the top of the bar (progress 0) reads 15 and the bottom
     * (progress 1) reads -15. Example: progress 0.25 gives round(-7.5) = -7, plus 15 is 8.
     */
    private int caculateLevelByProgress(float progress) {
        return Math.round(progress * -30.0F) + 15;
    }

    /**
     * Binds the equalizer face: the preset list and its mask, the toggle, the preset name, and
     * five vertical seek bars with their value labels. Each seek bar gets a listener carrying its
     * band index 0 to 4, which is also the Equalizer band it writes. The order here therefore
     * fixes which bar controls which band. The preset list starts hidden.
     */
    private void initEqualizerViews(Context context) {
        this.presetEQList = findViewById(R.id.prsetEQList);
        this.presetEQList.setAdapter(new PresetEQAdapter(context));
        this.presetEQList.setOnItemClickListener(new OnPresetListItemClickListener());
        this.mask = findViewById(R.id.mask);
        this.shadow = findViewById(R.id.shadow);
        this.ivToggle = findViewById(R.id.ivToggle);
        this.presetSoundEffectName = findViewById(R.id.presetSoundEffectName);
        showPresetList(false);
        this.isPresetListShow = false;
        this.eq60Hz = findViewById(R.id.eqSeekbar60);
        this.eq60Hz.setSeekBarBgRes(R.drawable.eq_vertical_seekbar_bg);
        this.eq60Hz.setThumbDisabledRes(R.drawable.eq_seekbar_disabled);
        this.eq60Hz.setThumbPressedRes(R.drawable.eq_seekbar_pressed);
        this.eq60Hz.setThumbRes(R.drawable.eq_seekbar);
        this.eq60Hz.setOnVSeekBarChangeListener(new OnEQLevelChangeListener(0));
        this.eq230Hz = findViewById(R.id.eqSeekbar230);
        this.eq230Hz.setSeekBarBgRes(R.drawable.eq_vertical_seekbar_bg);
        this.eq230Hz.setThumbDisabledRes(R.drawable.eq_seekbar_disabled);
        this.eq230Hz.setThumbPressedRes(R.drawable.eq_seekbar_pressed);
        this.eq230Hz.setThumbRes(R.drawable.eq_seekbar);
        this.eq230Hz.setOnVSeekBarChangeListener(new OnEQLevelChangeListener(1));
        this.eq910Hz = findViewById(R.id.eqSeekbar910);
        this.eq910Hz.setSeekBarBgRes(R.drawable.eq_vertical_seekbar_bg);
        this.eq910Hz.setThumbDisabledRes(R.drawable.eq_seekbar_disabled);
        this.eq910Hz.setThumbPressedRes(R.drawable.eq_seekbar_pressed);
        this.eq910Hz.setThumbRes(R.drawable.eq_seekbar);
        this.eq910Hz.setOnVSeekBarChangeListener(new OnEQLevelChangeListener(2));
        this.eq3600Hz = findViewById(R.id.eqSeekbar36k);
        this.eq3600Hz.setSeekBarBgRes(R.drawable.eq_vertical_seekbar_bg);
        this.eq3600Hz.setThumbDisabledRes(R.drawable.eq_seekbar_disabled);
        this.eq3600Hz.setThumbPressedRes(R.drawable.eq_seekbar_pressed);
        this.eq3600Hz.setThumbRes(R.drawable.eq_seekbar);
        this.eq3600Hz.setOnVSeekBarChangeListener(new OnEQLevelChangeListener(3));
        this.eq14000Hz = findViewById(R.id.eqSeekbar14k);
        this.eq14000Hz.setSeekBarBgRes(R.drawable.eq_vertical_seekbar_bg);
        this.eq14000Hz.setThumbDisabledRes(R.drawable.eq_seekbar_disabled);
        this.eq14000Hz.setThumbPressedRes(R.drawable.eq_seekbar_pressed);
        this.eq14000Hz.setThumbRes(R.drawable.eq_seekbar);
        this.eq14000Hz.setOnVSeekBarChangeListener(new OnEQLevelChangeListener(4));
        this.eq60HzText = findViewById(R.id.eq60Text);
        this.eq230HzText = findViewById(R.id.eq230Text);
        this.eq910HzText = findViewById(R.id.eq910Text);
        this.eq3600HzText = findViewById(R.id.eq36kText);
        this.eq14000HzText = findViewById(R.id.eq14kText);
    }

    /**
     * Sets up the three rotary bars for volume, bass boost and virtualizer. Each bar's start
     * position is taken from live state, so this must run after initViews has created the
     * AudioManager, bassBoost and stereo and has read the volume. Effect strengths run from 0 to
     * 1000 and bar progress from 0 to 1, hence the division by 1000; a rounded strength of 500,
     * for example, starts the bar at 0.5. An effect that reports no strength support starts at 0.
     */
    private void initSoundEffectViews(Context context) {
        this.volumnBar = findViewById(R.id.volumnBar);
        this.vbBass = findViewById(R.id.vbBass);
        this.vbStereo = findViewById(R.id.vbStereo);
        this.volumnBar.setInvalidateProgressRes(R.drawable.eq_vl_seekbar_volume_progress_bg);
        this.volumnBar.setValidateProgressRes(R.drawable.eq_vl_seekbar_volume_progress);
        this.volumnBar.setNormalButtonRes(R.drawable.eq_vl_seekbar_volume);
        this.volumnBar.setPressedButtonRes(R.drawable.eq_vl_seekbar_volume_pressed);
        this.volumnBar.setIndicatorRes(R.drawable.eq_vl_seekbar_volume_indicator);
        this.volumnBar.setStartAngle(130);
        this.volumnBar.setMaxSweepAngle(280);
        // The float cast keeps the ratio fractional: volume 7 of 15 gives about 0.47 instead of
        // integer 0.
        this.volumnBar.setProgress((float) curVolumn / maxVolumn);
        this.volumnBar.setEnable(true);
        this.volumnBar.setOnVolumnBarRotatedListener(new OnVolumnChangeListener());
        this.vbBass.setInvalidateProgressRes(R.drawable.eq_vb_bg);
        this.vbBass.setValidateProgressRes(R.drawable.eq_vb_progress);
        this.vbBass.setNormalButtonRes(R.drawable.eq_vl_seekbar_volume);
        this.vbBass.setPressedButtonRes(R.drawable.eq_vl_seekbar_volume_pressed);
        this.vbBass.setIndicatorRes(R.drawable.eq_vb_indicator);
        this.vbBass.setInvalidateIndicatorRes(R.drawable.eq_vb_indicator_disable);
        this.vbBass.setStartAngle(140);
        this.vbBass.setMaxSweepAngle(260);
        float f = 0.0F;
        if (this.bassBoost.getStrengthSupported()) {
            f = this.bassBoost.getRoundedStrength() / 1000.0F;
        }
        this.vbBass.setProgress(f);
        this.vbBass.setEnable(true);
        this.vbBass.setOnVolumnBarRotatedListener(new OnBassBootChangeListener());
        this.vbStereo.setInvalidateProgressRes(R.drawable.eq_vb_bg);
        this.vbStereo.setValidateProgressRes(R.drawable.eq_vb_progress);
        this.vbStereo.setNormalButtonRes(R.drawable.eq_vl_seekbar_volume);
        this.vbStereo.setPressedButtonRes(R.drawable.eq_vl_seekbar_volume_pressed);
        this.vbStereo.setIndicatorRes(R.drawable.eq_vb_indicator);
        this.vbStereo.setInvalidateIndicatorRes(R.drawable.eq_vb_indicator_disable);
        this.vbStereo.setStartAngle(140);
        this.vbStereo.setMaxSweepAngle(260);
        f = 0.0F;
        if (this.stereo.getStrengthSupported()) {
            f = this.stereo.getRoundedStrength() / 1000.0F;
        }
        this.vbStereo.setProgress(f);
        this.vbStereo.setEnable(true);
        this.vbStereo.setOnVolumnBarRotatedListener(new OnStereoChangeListener());
    }

    /**
     * Runs from init after setContentView. It puts the virtualizer layout on the front and the
     * equalizer layout on the back of the flip view. It then creates the effects and reads their
     * ranges before the view setup that depends on them, and finally wires the quit and hide
     * buttons.
     */
    private void initViews(Context context) {
        this.rotate3dView = findViewById(R.id.rotate3dView);
        View virtualizerLayout = getLayoutInflater().inflate(R.layout.layout_virtualizer, null);
        View equalizerLayout = getLayoutInflater().inflate(R.layout.layout_equalizer, null);
        this.giftLayout = virtualizerLayout.findViewById(R.id.gift_area);
        this.giftNum = virtualizerLayout.findViewById(R.id.gift_count);
        this.rotate3dView.setFrontView(virtualizerLayout);
        this.rotate3dView.setBackView(equalizerLayout);
        this.rotate3dView.setPivot(Rotate3DView.RotatePivot.yPivot);
        this.rotate3dView.setDepthZ(500.0F);
        this.rotate3dView.setAnimationDuration(300L);
        this.audioMananger = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));

        // Priority 0 on audio session 0, which attaches the effect to the global output mix rather
        // than to one player.
        this.equalizer = new Equalizer(0, 0);
        this.equalizer.setEnabled(true);
        // These bounds must be read before any seek bar or preset writes a band level.
        this.minEQLevel = this.equalizer.getBandLevelRange()[0];
        this.maxEQLevel = this.equalizer.getBandLevelRange()[1];
        this.maxVolumn = this.audioMananger.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.curVolumn = this.audioMananger.getStreamVolume(AudioManager.STREAM_MUSIC);

        this.bassBoost = new BassBoost(0, 0);
        // setStrength can throw UnsupportedOperationException here; that failure is ignored and
        // setup continues.
        try {
            if (this.bassBoost.getStrengthSupported()) {
                this.bassBoost.setStrength(this.bassBoost.getRoundedStrength());
            }
        } catch (UnsupportedOperationException w) {
        }
        // The virtualizer follows the same pattern as the bass boost, but without the try block.
        this.stereo = new Virtualizer(0, 0);
        if (this.stereo.getStrengthSupported()) {
            this.stereo.setStrength(this.stereo.getRoundedStrength());
        }
        // These three calls rely on the effects and volume values set above.
        initSoundEffectViews(context);
        initVirtualizerView(context);
        initEqualizerViews(context);

        this.ivQuit = findViewById(R.id.ivQuit);
        this.ivQuit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                MainActivity.this.finish();
            }
        });
        this.ivHide = findViewById(R.id.ivHide);
        // A long press resets to preset 0 and ends the process; onVirtualizerClick separately
        // handles clicks on the same id.
        this.ivHide.setOnLongClickListener(new MainActivity.OnQuitLongClickListener());
    }

    /**
     * Creates the Visualizer that feeds waveform bytes to visualizerView. It runs from initViews
     * and again on every resume that has permissions. Any exception, such as a device without
     * visualizer support, is swallowed and leaves the view without data.
     */
    private void initVirtualizerView(Context context) {
        try {
            this.playBtn = findViewById(R.id.play);
            this.visualizerView = findViewById(R.id.visualizerView);
            // Each resume makes a new Visualizer, so the previous one is released first.
            if (this.visualizer != null)
                this.visualizer.release();
            this.visualizer = new Visualizer(0);
            // The Visualizer has to be disabled while its capture size changes, so it is enabled
            // only after configuration.
            this.visualizer.setEnabled(false);
            this.visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            // Requests waveform callbacks only (waveform true, fft false) at half the maximum
            // capture rate, using the largest allowed capture size.
            this.visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate)
                {
                }

                public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate)
                {
                    MainActivity.this.visualizerView.updateVisualizer(waveform);
                }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);
            this.visualizer.setEnabled(true);
            return;
        } catch (Exception e) {
        }
    }



    /**
     * Writes preset 0 values to all five bands without moving the seek bars. The bars keep the
     * user's positions, so restorePreset can reapply them when the equalizer is switched back on.
     */
    private void restoreDefaultPrest() {
        this.equalizer.setBandLevel((short) 0, caculateEQLevel(EQValues.se60Hz[0]));
        this.equalizer.setBandLevel((short) 1, caculateEQLevel(EQValues.se230Hz[0]));
        this.equalizer.setBandLevel((short) 2, caculateEQLevel(EQValues.se910Hz[0]));
        this.equalizer.setBandLevel((short) 3, caculateEQLevel(EQValues.se3600Hz[0]));
        this.equalizer.setBandLevel((short) 4, caculateEQLevel(EQValues.se14000Hz[0]));
    }

    /**
     * Recomputes each band level from its seek bar progress, using the same formula as
     * OnEQLevelChangeListener. For a range of -1500 to 1500, progress 0 gives -(-1500) = 1500,
     * progress 0.5 gives 0 and progress 1 gives -1500, matching the bar's top-is-high orientation.
     */
    private void restorePreset() {
        this.equalizer.setBandLevel((short) 0, (short) -(this.eq60Hz.getProgress() * (this.maxEQLevel - this.minEQLevel)
                + this.minEQLevel));
        this.equalizer.setBandLevel((short) 1, (short) -(this.eq230Hz.getProgress() * (this.maxEQLevel - this.minEQLevel)
                + this.minEQLevel));
        this.equalizer.setBandLevel((short) 2, (short) -(this.eq910Hz.getProgress() * (this.maxEQLevel - this.minEQLevel)
                + this.minEQLevel));
        this.equalizer.setBandLevel((short) 3, (short) -(this.eq3600Hz.getProgress() * (this.maxEQLevel - this.minEQLevel)
                + this.minEQLevel));
        this.equalizer.setBandLevel((short) 4, (short) -(this.eq14000Hz.getProgress() * (this.maxEQLevel - this.minEQLevel)
                + this.minEQLevel));
    }

    /**
     * Disabling resets the bands to preset 0 and shows the shadow. Enabling reapplies the seek
     * bar positions.
     */
    private void setEqualizerEnable(boolean enable) {
        if (enable) {
            this.shadow.setVisibility(View.GONE);
            this.ivToggle.setImageResource(R.drawable.eq_toggle_on);
            restorePreset();
        } else {
            this.shadow.setVisibility(View.VISIBLE);
            this.ivToggle.setImageResource(R.drawable.eq_toggle_off);
            restoreDefaultPrest();
        }
        // The bars, knobs and all three effects follow the same flag, and the band levels above
        // are written before the effects are switched.
        this.eq60Hz.setEnable(enable);
        this.eq230Hz.setEnable(enable);
        this.eq910Hz.setEnable(enable);
        this.eq3600Hz.setEnable(enable);
        this.eq14000Hz.setEnable(enable);
        this.vbBass.setEnable(enable);
        this.vbStereo.setEnable(enable);
        this.equalizer.setEnabled(enable);
        this.bassBoost.setEnabled(enable);
        this.stereo.setEnabled(enable);
        this.isEqualizerEnable = enable;
    }

    /**
     * Applies preset index preset to each band in turn. It sets the seek bar position from
     * caculateVSeekProgress, then the label text, then the band level from caculateEQLevel, and
     * finally the preset name and the saved index. The index selects the same entry in every
     * EQValues array, so those arrays and soundEffect must share order and length. Example: a band
     * value of 6 puts its bar at (6 - 15) / -30 = 0.3.
     */
    private void setPreset(int preset) {
        try{
            this.eq60Hz.setProgress(caculateVSeekProgress(EQValues.se60Hz[preset]));
            this.eq60HzText.setText(String.valueOf(EQValues.se60Hz[preset]));
            this.equalizer.setBandLevel((short) 0, caculateEQLevel(EQValues.se60Hz[preset]));
            this.eq230Hz.setProgress(caculateVSeekProgress(EQValues.se230Hz[preset]));
            this.eq230HzText.setText(String.valueOf(EQValues.se230Hz[preset]));
            this.equalizer.setBandLevel((short) 1, caculateEQLevel(EQValues.se230Hz[preset]));
            this.eq910Hz.setProgress(caculateVSeekProgress(EQValues.se910Hz[preset]));
            this.eq910HzText.setText(String.valueOf(EQValues.se910Hz[preset]));
            this.equalizer.setBandLevel((short) 2, caculateEQLevel(EQValues.se910Hz[preset]));
            this.eq3600Hz.setProgress(caculateVSeekProgress(EQValues.se3600Hz[preset]));
            this.eq3600HzText.setText(String.valueOf(EQValues.se3600Hz[preset]));
            this.equalizer.setBandLevel((short) 3, caculateEQLevel(EQValues.se3600Hz[preset]));
            this.eq14000Hz.setProgress(caculateVSeekProgress(EQValues.se14000Hz[preset]));
            this.eq14000HzText.setText(String.valueOf(EQValues.se14000Hz[preset]));
            this.equalizer.setBandLevel((short) 4, caculateEQLevel(EQValues.se14000Hz[preset]));
            this.presetSoundEffectName.setText(EQValues.soundEffect[preset]);
            SharedPreferences.Editor editor = this.settings.edit();
            editor.putInt("preset", preset);
            editor.commit();

        } catch (Exception w){
            Toast.makeText(MainActivity.this, "Equalizer Presets not supported in your device. We suggest you update your hardware.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The mask appears with the list; onEqualizerClick closes the list when the mask id is
     * clicked.
     */
    private void showPresetList(boolean show) {
        if (show) {
            this.mask.setVisibility(View.VISIBLE);
            this.presetEQList.setVisibility(View.VISIBLE);
        } else {
            this.mask.setVisibility(View.GONE);
            this.presetEQList.setVisibility(View.GONE);
        }
        this.isPresetListShow = show;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before Android M, permissions are granted at install time, so setup runs directly. From
        // M on, it runs only when checkPermissions finds everything granted; otherwise
        // onRequestPermissionsResult calls init later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            init();
            return;
        }
        if (checkPermissions()) {
            init();
            return;
        }
    }

    public void init() {
        // Ads and billing are created before the layout; bp is used by onActivityResult, onDestroy
        // and the in-app button.
        ads = new ads(this.getApplication());
        ads.forOnCreate();
        bp = new BillingProcessor(this, "\n" +
                "YOUR_GOOGLE_PLAY_LICENSE_KEY"
                , MainActivity.this);
        bp.initialize();
        // The layout must be set before initViews and the findViewById call that follows.
        setContentView(R.layout.activity_main);
        // Preset names by index. The order has to line up with the EQValues level arrays, since
        // setPreset and the list click use one index for both.
        EQValues.soundEffect = new String[]{getString(R.string.eqvalue_normal), getString(R.string.eqvalue_hiphop), getString(R.string.eqvalue_rock), getString(R.string.eqvalue_dance), getString(R.string.eqvalue_popular), getString(R.string.eqvalue_latin), getString(R.string.eqvalue_metal), getString(R.string.eqvalue_classical), getString(R.string.eqvalue_flat)};
        initViews(this);
        inapp = findViewById(R.id.inapp);
    }

    /**
     * Collects every permission not yet granted and requests them all in one dialog. It returns
     * true only when none are missing; on false, the answer arrives in onRequestPermissionsResult.
     * onResume calls this too, so the request is shown again on a later resume while any
     * permission is still missing.
     */
    private boolean checkPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissionsList) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                // init runs only when every requested permission was granted.
                boolean granted = grantResults.length > 0;
                // An empty result array, as when the request is interrupted, leaves granted false.
                for (int result : grantResults)
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    init();
                } else {
                    String permissionsDenied = "";
                    for (String per : permissionsList) {
                        permissionsDenied += "\n" + per;
                    }
                }
                return;
            }
        }
    }

    /**
     * Click handler for the equalizer face, chosen by view id. The back button flips to the front
     * side, the toggle switches the effects, the preset label opens the list and the mask closes
     * it.
     */
    public void onEqualizerClick(View view) {
        if (view.getId() == R.id.ivBack) {
            if (flipAnimationEnable) {
                rotate3dView.rotateBackViewToFrontView();
            } else {
                virtualizerContainer.setVisibility(View.VISIBLE);
                equalizerContainer.setVisibility(View.GONE);
            }
        } else if (view.getId() == R.id.ivToggle) {

            // The interstitial is posted 500 ms later on the main thread's looper, so the toggle
            // takes effect at once and the ad follows.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ads.displayInterstitial();
                }
            };
            handler.postDelayed(runnable, 500);
            setEqualizerEnable(!isEqualizerEnable);
        } else if (view.getId() == R.id.prestSoundEffect) {
            // The preset list can only be opened or closed while the equalizer is enabled.
            if (isEqualizerEnable) {
                showPresetList(true);
            }
        } else if (view.getId() == R.id.mask) {
            if (isEqualizerEnable) {
                showPresetList(false);
            }
        }
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        // All resume work needs Android M or later and granted permissions. Below M, nothing here
        // runs, so flipAnimationEnable keeps its default true and settings is first loaded in
        // onWindowFocusChanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermissions()) {
                // Rebuilds the Visualizer on every resume; the method releases the one made by
                // initViews or by the previous resume.
                initVirtualizerView(this);
                // The gift listener is built once and kept across resumes. When show is true, a
                // count of zero or less hides the counter but still shows the gift area.
                if (this.giftButtonListener == null) {
                    this.giftButtonListener = new SpriteButtonListener() {
                        public void onChange(boolean show, int count) {
                            if (show) {
                                if (count <= 0) {
                                    MainActivity.this.giftNum.setVisibility(View.GONE);
                                } else {
                                    MainActivity.this.giftNum.setText(String.valueOf(count));
                                    MainActivity.this.giftNum.setVisibility(View.VISIBLE);
                                }
                                MainActivity.this.giftLayout.setVisibility(View.VISIBLE);
                            } else {
                                MainActivity.this.giftLayout.setVisibility(View.GONE);
                            }
                        }
                    };
                }
                this.settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);
                this.flipAnimationEnable = this.settings.getBoolean("flipAnimation", true);
                try {
                    // The play button is offered only while no music is playing.
                    if ((this.playBtn != null) && (this.audioMananger != null) && (!this.audioMananger.isMusicActive())) {
                        this.playBtn.setVisibility(View.VISIBLE);
                    } else {
                        this.playBtn.setVisibility(View.GONE);
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            }
        }
    }

    /**
     * Click handler for the front face, chosen by view id.
     */
    public void onVirtualizerClick(View view) {
        if (view.getId() == R.id.ivEqualizer) {
            if (flipAnimationEnable) {
                rotate3dView.rotateFrontViewToBackView();
                // Only the animated path shows an interstitial.
                ads.displayInterstitial();
            } else {
                virtualizerContainer.setVisibility(View.GONE);
                equalizerContainer.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.ivHide) {
            // Sends the whole task to the background instead of finishing, so onDestroy does not
            // release the effects here.
            moveTaskToBack(true);
        } else if (view.getId() == R.id.play) {
            // Opens a music player through the MUSIC_PLAYER action; if nothing handles it, the
            // exception is ignored.
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.intent.action.MUSIC_PLAYER");
                startActivity(intent);
            } catch (Exception e) {
            }
        } else if (view.getId() == R.id.inapp) {
            // Starts the purchase flow for ITEM_SKU; the result comes back through
            // onActivityResult and, on success, onProductPurchased.
            bp.purchase(MainActivity.this, ITEM_SKU);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The saved preset is applied once, on the first window focus after setup. isFirstStart
        // stops later focus changes from overwriting the user's changes.
        if ((hasFocus) && (this.isFirstStart) && (this.equalizer != null)) {
            this.settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);
            // Falls back to preset 0 when nothing is saved; setPreset also writes the index back.
            setPreset(this.settings.getInt("preset", 0));
            this.isFirstStart = false;
        }
    }

    // Maps a preset value in [-15, 15] to an inverted seek bar progress in [0, 1].
    private float caculateVSeekProgress(int level) {
        // Example: 15 gives 0 (top), 0 gives 0.5 and -15 gives 1 (bottom), the reverse of
        // caculateLevelByProgress.
        return (level - 15) / -30.0F;
    }

    /**
     * One instance per seek bar; band is both the label to update and the Equalizer band index
     * passed to setBandLevel.
     */
    private class OnEQLevelChangeListener implements VerticalSeekBar.OnVSeekBarChangeListener {
        private int band;

        public OnEQLevelChangeListener(int band) {
            this.band = band;
        }

        /**
         * Updates the band's label with its -15..15 value, marks the preset as custom, then sets
         * the band level. Example with a range of -1500 to 1500: progress 0.25 shows 8 and sets
         * -(3000 * 0.25 - 1500) = 750 millibels.
         */
        public void onProgressChange(float progress) {
            Log.i("lbo", "progress:" + progress);
            switch (this.band) {
                case 0:
                    MainActivity.this.eq60HzText.setText(String.valueOf(MainActivity.this.caculateLevelByProgress(progress)));
                    break;
                case 1:
                    MainActivity.this.eq230HzText.setText(String.valueOf(MainActivity.this.caculateLevelByProgress(progress)));
                    break;
                case 2:
                    MainActivity.this.eq910HzText.setText(String.valueOf(MainActivity.this.caculateLevelByProgress(progress)));
                    break;
                case 3:
                    MainActivity.this.eq3600HzText.setText(String.valueOf(MainActivity.this.caculateLevelByProgress(progress)));
                    break;
                case 4:
                    MainActivity.this.eq14000HzText.setText(String.valueOf(MainActivity.this.caculateLevelByProgress(progress)));
                    break;
                case 5:
                    MainActivity.this.eq60HzText.setText(String.valueOf(MainActivity.this.caculateLevelByProgress(progress)));
                    break;
            }
            if (MainActivity.this.presetSoundEffectName.getText() != MainActivity.this.getString(R.string.eqvalue_custom)) {
                MainActivity.this.presetSoundEffectName.setText(MainActivity.this.getString(R.string.eqvalue_custom));
            }
            MainActivity.this.equalizer.setBandLevel((short) this.band, (short) -((MainActivity.this.maxEQLevel - MainActivity.this.minEQLevel)
                    * progress + MainActivity.this.minEQLevel));
        }
    }

    private class OnPresetListItemClickListener implements AdapterView.OnItemClickListener {
        private OnPresetListItemClickListener() {
        }

        /**
         * position indexes soundEffect and the EQValues arrays; setPreset then applies, labels and
         * saves that preset.
         */
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            new Random().nextInt(100);
            presetSoundEffectName.setText(EQValues.soundEffect[position]);
            showPresetList(false);
            setPreset(position);
        }
    }

    private class OnQuitLongClickListener implements View.OnLongClickListener {
        private OnQuitLongClickListener() {
        }

        /**
         * Resets to preset 0, which setPreset also saves, then ends the process with System.exit,
         * so the next start loads preset 0.
         */
        public boolean onLongClick(View view) {
            MainActivity.this.setPreset(0);
            System.exit(0);
            return true;
        }
    }

    private class OnVolumnChangeListener implements VolumnBar.OnVolumnBarRotatedListener {
        private OnVolumnChangeListener() {
        }

        /**
         * Maps knob progress 0 to 1 onto a volume index with rounding; progress 0.5 with a maximum
         * of 15 gives round(7.5) = 8. The clamp caps any progress above 1, and flag 0 changes the
         * volume without showing the system volume UI.
         */
        public void onVolumnUpdate(float progress) {
            int i = Math.round(MainActivity.this.maxVolumn * progress);
            if (i > MainActivity.this.maxVolumn) {
                i = MainActivity.this.maxVolumn;
            }
            MainActivity.this.audioMananger.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
        }
    }

    private class OnBassBootChangeListener implements VolumnBar.OnVolumnBarRotatedListener {
        private OnBassBootChangeListener() {
        }

        /**
         * Knob progress 0 to 1 becomes strength 0 to 1000, so 0.5 gives 500; nothing happens if
         * the device reports no strength support.
         */
        public void onVolumnUpdate(float progress) {
            if (MainActivity.this.bassBoost.getStrengthSupported()) {
                MainActivity.this.bassBoost.setStrength((short) (progress * 1000.0F));
            }
        }
    }

    private class OnStereoChangeListener implements VolumnBar.OnVolumnBarRotatedListener {
        private OnStereoChangeListener() {
        }

        /**
         * Same mapping as the bass boost, applied to the virtualizer strength.
         */
        public void onVolumnUpdate(float progress) {
            if (MainActivity.this.stereo.getStrengthSupported()) {
                MainActivity.this.stereo.setStrength((short) (progress * 1000.0f));
            }
        }
    }

    /**
     * Created in init; it stays null if setup never ran.
     */
    BillingProcessor bp;
    /**
     * Product id passed to bp.purchase from the in-app button.
     */
    static final String ITEM_SKU = "com.selmeza.booster";

    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Hides the in-app button and stores false under "value" in the "HayYaNahe" preferences
        // file.
        inapp.setVisibility(View.INVISIBLE);
        SharedPreferences sp = getSharedPreferences("HayYaNahe", MODE_PRIVATE);
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putBoolean("value", false);
        Ed.commit();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    /**
     * The billing processor gets the first chance to consume results of its purchase flow;
     * anything it doesn't handle goes to the default handling.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // bp and the effects stay null when onCreate returned without setup because of missing
        // permissions.
        if (bp != null)
            bp.release();
        // Releases the native effect instances created in initViews.
        if (equalizer != null) {
            equalizer.release();
            bassBoost.release();
            stereo.release();
        }
        if (visualizer != null)
            visualizer.release();
        super.onDestroy();
    }

}
