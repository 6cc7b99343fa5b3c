/*
 * Stand-in for ExoPlayer r1's AudioCapabilitiesReceiver, written for this project. While
 * registered it watches the HDMI audio plug broadcast. Registering reports the current
 * capabilities to the listener; after that, it reports them again whenever they change.
 */
package com.google.android.exoplayer.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public final class AudioCapabilitiesReceiver {

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Context context;
    private final Listener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AudioCapabilities newCapabilities = AudioCapabilities.getCapabilities(intent);
            if (!newCapabilities.equals(audioCapabilities)) {
                report(newCapabilities);
            }
        }
    };
    private AudioCapabilities audioCapabilities;

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public AudioCapabilities register() {
        Intent stickyIntent = context.registerReceiver(receiver,
                new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
        report(AudioCapabilities.getCapabilities(stickyIntent));
        return audioCapabilities;
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }

    private void report(AudioCapabilities capabilities) {
        audioCapabilities = capabilities;
        listener.onAudioCapabilitiesChanged(capabilities);
    }
}
