/*
 * Playlist states; PENDING marks a track still preparing asynchronously.
 */
package com.syravio.sound;

/**
 * AudioMusicState enum.
 *
 */
public enum ExorAudioMusicState
{
    MUSICSTATE_STOP,
    MUSICSTATE_PLAY,
    MUSICSTATE_PAUSE,
    MUSICSTATE_PENDING
};
