package com.syravio.sound;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * AudioMusic class.
 *
 */
public class ExorAudioMusic implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	
    /**
     * One player is reused for every track in the playlist; _play resets it between files.
     */
    MediaPlayer                     		m_mediaPlayer       	= null;
    private List<String> 			 		m_musicList   			= new ArrayList<String>();
    private int 			         		m_currentMusic       	= 0;
    private float 			         		m_currentVolume       	= 0;
    private ExorAudioMusicState				m_currentState			= ExorAudioMusicState.MUSICSTATE_STOP;
    
	
    /**
     * Creates a new instance of ExorAudioMusic.
     */
    public ExorAudioMusic() {
        m_mediaPlayer = new MediaPlayer();
        m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        m_mediaPlayer.setOnPreparedListener(this);
        m_mediaPlayer.setOnCompletionListener(this);
    }
    
    /**
     * Add a new music to the playlist.
     * 
     * @param mediaPath : path to the new music file.
     *  
     * @see ExorAudioMusic
     */
    public void add(String mediaPath) {
        m_musicList.add(mediaPath);
    }
    
    /**
     * Play a music from the playlist.
     * If the playlist is stopped, the first music is played.
     *  
     * @see ExorAudioMusic
     */
    public void play() {
    	switch(m_currentState)
		{
		// Pending and play states fall to default, so a second play while loading or playing does
		// nothing.
		case MUSICSTATE_PAUSE:
	        m_mediaPlayer.start();
	        m_currentState = ExorAudioMusicState.MUSICSTATE_PLAY;
	        break;
		case MUSICSTATE_STOP:
	        // Starting always restarts from the first entry; an empty list leaves the state at
	        // stop.
	        if(m_musicList.size() > 0) {
	        	m_currentMusic = 0;
	        	String mediaPath = m_musicList.get(m_currentMusic);
	            _play(mediaPath);
	        }
	        break;
	    default:
	    	break;
	    }
    }
    
    /**
     * Pause the music playlist.
     *  
     * @see ExorAudioMusic
     */
    public void pause() {
    	// Pausing in the pending state also sets pause, and a later play then calls start on the
    	// player.
    	if(m_currentState != ExorAudioMusicState.MUSICSTATE_STOP) {
            m_mediaPlayer.pause();
            m_currentState = ExorAudioMusicState.MUSICSTATE_PAUSE;
    	}
    }

    /**
     * Stop the music playlist.
     *  
     * @see ExorAudioMusic
     */
    public void stop() {
    	m_currentMusic = 0;
    	// Stop also empties the playlist, so music must be added again before the next play.
    	m_musicList.clear();
        m_mediaPlayer.reset();
        m_currentState = ExorAudioMusicState.MUSICSTATE_STOP;
    }
    
    /**
     * Set current music volume.
     * 
     * @param volume : music volume.
     *  
     * @see ExorAudioMusic
     */
    public void setVolume(float volume) {
    	// While stopped, paused or pending the volume is only stored; onPrepared applies it.
    	if(m_currentState == ExorAudioMusicState.MUSICSTATE_PLAY) {
            m_mediaPlayer.setVolume(volume, volume);
    	}
    	m_currentVolume = volume;
    }
    
    //----------------------------------------------------------------------//
    // MediaPlayerListeners
    // 
    //----------------------------------------------------------------------//
    
    public void onPrepared(MediaPlayer player) {
        // The MediaPlayer has moved to the Prepared state, so we can start playing the audio file,
        // unless it was paused while preparing; a later play then starts it.
        if(m_currentState != ExorAudioMusicState.MUSICSTATE_PAUSE) {
            m_mediaPlayer.start();
            m_currentState = ExorAudioMusicState.MUSICSTATE_PLAY;
        }
        m_mediaPlayer.setVolume(m_currentVolume, m_currentVolume);
    }
    
    /**
     * Wraps to the first entry, e.g. index 2 of 3 goes to 0; an empty list here would divide by
     * zero.
     */
    public void onCompletion(MediaPlayer player) {
    	// Media file has finished playing, so we play the next one
    	m_currentMusic = (m_currentMusic+1)%m_musicList.size();
    	String mediaPath = m_musicList.get(m_currentMusic);
        _play(mediaPath);
    }

    //----------------------------------------------------------------------//
    // Specifics methods
    // 
    //----------------------------------------------------------------------//
    
    protected void _play(String mediaPath) {
        m_mediaPlayer.reset();
        m_currentState = ExorAudioMusicState.MUSICSTATE_STOP;
		try {
			// Failures are only printed and leave the playlist stopped; only a file that is set
			// is prepared.
			m_mediaPlayer.setDataSource(mediaPath);
			m_mediaPlayer.prepareAsync(); // Playback starts in onPrepared
			m_currentState = ExorAudioMusicState.MUSICSTATE_PENDING;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
}
