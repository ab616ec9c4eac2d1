package com.syravio.sound;

import android.media.AudioTrack;

/**
 * ExorAudioManager class.
 *
 */
public class ExorAudioManager {

    /**
     * All state is static, shared by every caller; the 28 source slots match the 28 workers in the
     * worker pool.
     */
    private static ExorAudioManager             instance    			= null;
    private static ExorAudioSource[]     		ms_audioSources			= null;
    private static ExorAudioMusic     			ms_audioMusic			= null;
    private static ExorAudioWorkerPool        	ms_audioWorkerPool		= new ExorAudioWorkerPool();
    private static ExorAudioBufferPool        	ms_audioBufferPool		= new ExorAudioBufferPool();

    private ExorAudioManager() {
    }
    
    /**
     * Returns the singleton instance.
     */
    public static ExorAudioManager getInstance() {
        // Not synchronized, so the first call must not race with another thread.
        if(instance == null) {
            instance = new ExorAudioManager() ;
            ms_audioMusic = new ExorAudioMusic() ;
            ms_audioSources = new ExorAudioSource[28] ;
        }
        return instance;
    }
        
    
    //----------------------------------------------------------------------//
    // NATIVE CALLBACKS
    //  
    //----------------------------------------------------------------------//

    
    protected native boolean onBufferEndEvent(int id, boolean stopped);


    //----------------------------------------------------------------------//
    // JNI interface.
    //  
    //----------------------------------------------------------------------//

    
    /**
     * Create buffer.
     * 
     * @param id : buffer ID.
     * @param size : buffer size.
     * 
     * @see com.syravio.sound.ExorAudioBufferPool
     */
    public void AudioTrackCreateBuffer(int id, int size)
    {
    	ms_audioBufferPool.createBuffer(id, size);
    }

    /**
     * Delete buffer.
     * 
     * @param id : buffer ID.
     * 
     * @see com.syravio.sound.ExorAudioBufferPool
     */
    public void AudioTrackDeleteBuffer(int id)
    {
    	ms_audioBufferPool.deleteBuffer(id);
    }

    /**
     * Update buffer.
     * 
     * @param id : buffer ID.
     * 
     * @see com.syravio.sound.ExorAudioBufferPool
     * @see com.syravio.sound.ExorAudioBuffer
     */
    public byte[] AudioTrackUpdateBuffer(int id)
    {
    	ExorAudioBuffer buffer = ms_audioBufferPool.getBuffer(id);
    	return buffer.getBuffer();
    }

    /**
     * Create static track.
     * 
     * @param id : track ID.
     * @param sampleRateHz : track sample rate.
     * @param channelConfig : track channel configuration.
     * @param audioFormat : track format.
     * @param bufferID : buffer ID assigned to the track.
     * @param bufferSize : size of the buffer.
     * @param isLooped : looping status.
     * 
     * @see com.syravio.sound.ExorAudioSource
     * @see com.syravio.sound.ExorAudioSourceStatic
     */
    public boolean AudioTrackCreateStatic(int id, int sampleRateHz, int channelConfig, int audioFormat, int bufferID, int bufferSize, boolean isLooped)
    {
        // An id of -1 creates nothing yet still reports success.
        if(id != -1) {
            // Never below the platform minimum; e.g. a 1024-byte request with a 4096-byte minimum
            // gives 4096.
            int bufferSizeInBytes = Math.max(bufferSize, AudioTrack.getMinBufferSize(sampleRateHz, channelConfig, audioFormat));
        	ms_audioSources[id] = new ExorAudioSourceStatic(this, id, sampleRateHz, channelConfig, audioFormat, bufferID, bufferSizeInBytes, isLooped);
            // On an uninitialized track the slot is cleared so later calls on this id hit null
            // rather than a broken track.
            if(ms_audioSources[id].getState() == AudioTrack.STATE_UNINITIALIZED) {
            	ms_audioSources[id] = null;
                return false;
            }
        }
        return true;
    }
    
    /**
     * Create stream track.
     * 
     * @param id : track ID.
     * @param sampleRateHz : track sample rate.
     * @param channelConfig : track channel configuration.
     * @param audioFormat : track format.
     * @param bufferSize : size of the buffer.
     * @param isLooped : looping status (unused).
     * 
     * @see com.syravio.sound.ExorAudioSource
     * @see com.syravio.sound.ExorAudioSourceStream
     */
    public boolean AudioTrackCreateStream(int id, int sampleRateHz, int channelConfig, int audioFormat, int bufferSize, boolean isLooped) {
        if(id != -1) {
        	int bufferSizeInBytes = Math.max(bufferSize, AudioTrack.getMinBufferSize(sampleRateHz, channelConfig, audioFormat));
        	ms_audioSources[id] = new ExorAudioSourceStream(this, id, sampleRateHz, channelConfig, audioFormat, bufferSizeInBytes);
            if(ms_audioSources[id].getState() == AudioTrack.STATE_UNINITIALIZED) {
            	ms_audioSources[id] = null;
                return false;
            }
        }
        return true;
    }
    
    /**
     * Destroy track.
     * 
     * @param id : track ID.
     * 
     * @see com.syravio.sound.ExorAudioSource
     */
    public void AudioTrackDestroy(int id) {
    	// Order matters: the worker is drained before its release and the buffers dropped last, so
    	// no queued task writes into freed buffers.
    	ms_audioSources[id].destroySource();
    	ms_audioSources[id].unregisterWorker(ms_audioWorkerPool);
    	ms_audioSources[id].destroyBuffers(ms_audioBufferPool);
        ms_audioSources[id] = null;
    }
    
    /**
     * Enable track.
     * 
     * @param id : track ID.
     * 
     * @see com.syravio.sound.ExorAudioSource
     */
    public void AudioTrackStart(int id) {
    	// A worker and buffers must exist before startSource, because a static source queues its
    	// first write at once.
    	ms_audioSources[id].registerWorker(ms_audioWorkerPool);
    	ms_audioSources[id].createBuffers(ms_audioBufferPool);
    	ms_audioSources[id].startSource();
    }

    /**
     * Disable track.
     * 
     * @param id : track ID.
     * 
     * @see com.syravio.sound.ExorAudioSource
     */
    public void AudioTrackStop(int id) {
    	// Stop keeps the worker and buffers; only AudioTrackDestroy releases them.
    	ms_audioSources[id].stopSource();
    }

    /**
     * Set the stereo volume of a track.
     * 
     * @param id : track ID.
     * @param left : left channel volume.
     * @param right : right channel volume.
     * 
     * @see com.syravio.sound.ExorAudioSource
     */
    public void AudioTrackSetVolume(int id, float left, float right) {
    	ms_audioSources[id].setStereoVolume(left, right);
    }
    
    /**
     * Write an amount of samples to a track.
     * 
     * @param id : track ID.
     * @param numSamples : number of samples to write in the buffer.
     * 
     * @see com.syravio.sound.ExorAudioSource
     */
    public void AudioTrackWrite(int id, int numSamples) {
    	// Queues the write on the source's worker thread; the call returns without waiting for the
    	// track.
    	ms_audioSources[id].requestWrite(numSamples);
    }
    
    /**
     * Get a track's buffer.
     * 
     * @param id : track ID.
     * 
     * @see com.syravio.sound.ExorAudioSource
     */
    public byte[] AudioTrackGetBufferPtr(int id) {
    	return ms_audioSources[id].getBuffer();
    }
    
    /**
     * Get the state of a track.
     * 
     * @param id : track ID.
     * 
     * @see com.syravio.sound.ExorAudioSource
     */
    public int AudioTrackGetState(int id) {
    	// Static sources return 1 or 0; stream sources return their pending task count.
    	return ms_audioSources[id].getPlaybackState();
    }
    
    
    //----------------------------------------------------------------------//
    // JNI music interface.
    //  
    //----------------------------------------------------------------------//

    
    /**
     * Play a musique from the playlist.
     * 
     * @see ExorAudioMusic
     */
    public void MediaPlayerPlay() {
    	ms_audioMusic.play();
    }

    /**
     * Pause musique.
     * 
     * @see ExorAudioMusic
     */
    public void MediaPlayerPause() {
    	ms_audioMusic.pause();
    }

    /**
     * Stop the playlist.
     * 
     * @see ExorAudioMusic
     */
    public void MediaPlayerStop() {
    	ms_audioMusic.stop();
    }

    /**
     * Add a music to the playlist.
     * 
     * @see ExorAudioMusic
     */
    public void MediaPlayerAdd(String mediaPath) {
        ms_audioMusic.add(mediaPath);
    }
    
    /**
     * Set musique volume.
     * 
     * @see ExorAudioMusic
     */
    public void MediaPlayerSetVolume(float volume) {
        ms_audioMusic.setVolume(volume);
    }
}
