package com.selmeza.booster2021;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowVisualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Stand-in for a device's audio effects, for the Robolectric host: as it comes, Robolectric reports
 * an equalizer level range of 0..0, no bass or stereo strength and no visualizer capture size.
 * These shadows, listed in robolectric.properties, make it a device that supports them.
 */
public class AudioDeviceShadows {

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }

    /** An equalizer with a band level range of -1500 to 1500 millibels. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            if (parameter.equals(buffer(4).putInt(0, Equalizer.PARAM_LEVEL_RANGE))) {
                return Optional.of(buffer(4).putShort(0, (short) -1500).putShort(2, (short) 1500));
            }
            return super.getDefaultParameter(parameter);
        }
    }

    /** BassBoost and Virtualizer: strength supported, starting at 0 and kept once set. */
    @Implements(AudioEffect.class)
    public static class DeviceAudioEffect extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            if (parameter.equals(buffer(4).putInt(0, BassBoost.PARAM_STRENGTH_SUPPORTED))) {
                return Optional.of(buffer(4).putInt(0, 1));
            }
            if (parameter.equals(buffer(4).putInt(0, BassBoost.PARAM_STRENGTH))) {
                return Optional.of(buffer(2).putShort(0, (short) 0));
            }
            return super.getDefaultParameter(parameter);
        }
    }

    /** A visualizer with capture sizes of 128 to 1024 and rates up to 20 Hz. */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }
    }
}
