package com.syravio.sound;

import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * AudioSource class.
 *
 */
abstract class ExorAudioSource extends AudioTrack {

    /**
     * Shared by every source; with it false each source allocates its own buffers.
     */
    protected static boolean				ms_usebufferPool= true;
    protected ExorAudioWorker               m_worker 		= null;
    protected ExorAudioManager              m_parent 		= null;
    protected int		                	m_size 			= 0;
    protected int		                	m_id     		= -1;

    /**
     * Creates a new instance of ExorAudioSource.
     */
    public ExorAudioSource(ExorAudioManager parent, int id, int sampleRateHz, int channelConfig, int audioFormat, int bufferSizeInBytes)
    {
        // Every source, static ones included, uses a streaming track fed by writes from its
        // worker.
        super(AudioManager.STREAM_MUSIC, sampleRateHz, channelConfig, audioFormat, bufferSizeInBytes, AudioTrack.MODE_STREAM);
        
        // A failed track leaves id, size and parent unset; callers must check getState and drop
        // the object.
        if (getState() == AudioTrack.STATE_UNINITIALIZED)
            return;
        
        // Cache variables
        m_id = id;
        m_size = bufferSizeInBytes;
        m_parent = parent;
    }

    //----------------------------------------------------------------------//
    // Worker management
    // 
    //----------------------------------------------------------------------//

    /**
     * Request a worker to handle the samples writing.
     */
    public void registerWorker(ExorAudioWorkerPool audioWorkerPool) {
        // Null when all 28 workers are taken, after which writes on this source throw.
        m_worker = audioWorkerPool.getWorker();
    }

    /**
     * Release this worker.
     */
    public void unregisterWorker(ExorAudioWorkerPool audioWorkerPool) {
        // Blocks until the worker has run out of tasks before handing it back.
        audioWorkerPool.releaseWorker(m_worker);
        m_worker = null;
    }

    /**
     * Write samples to the track from the given buffer.
     */
    public abstract void writeBuffer(int buffer, int numSamples) ;

    /**
     * Request writing of samples to the track.
     */
    public abstract void requestWrite(int numSamples) ;

    /**
     * Called once a buffer has been written to the track.
     */
    public abstract void notifyBufferEnd();
    
    
    //----------------------------------------------------------------------//
    // Mandatory methods to implement
    // 
    //----------------------------------------------------------------------//

    /**
     * Start source on the main thread.
     */
    public abstract void startSource();

    /**
     * Stop source on the main thread.
     */
    public abstract void stopSource();

    /**
     * Wait for the worker to be idle and destroy the source.
     */
    public abstract void destroySource();
    
    /**
     * Get track state.
     */
    public abstract int getPlaybackState();
        
    /**
     * Get the track buffer.
     */
    public abstract byte[] getBuffer();

    /**
     * Create buffers from a buffer pool or directly.
     * 
     * @see ExorAudioBufferPool class
     */
    public abstract void createBuffers(ExorAudioBufferPool audioBufferPool);

    /**
     * Destroy buffers to return them from a buffer pool or directly.
     * 
     * @see ExorAudioBufferPool class
     */
    public abstract void destroyBuffers(ExorAudioBufferPool audioBufferPool);

}
