package com.syravio.sound;

import android.media.AudioTrack;

/**
 * AudioSourceStatic class.
 *
 */
public class ExorAudioSourceStatic extends ExorAudioSource {

	private int			            	m_marker   		= 0;
    private int	                		m_bufferID    	= -1;
    private boolean		            	m_isLoop   		= false;
    private ExorAudioBuffer    			m_buffer    	= null;

    /**
     * Creates a new instance of ExorAudioSourceStatic.
     */
    public ExorAudioSourceStatic(ExorAudioManager parent, int id, int sampleRateHz, int channelConfig, int audioFormat, int bufferID, int bufferSizeInBytes, boolean isLoop)
    {
    	// The static track is still a stream track; looping is done by queueing the same buffer
    	// again.
    	super(parent, id, sampleRateHz, channelConfig, audioFormat, bufferSizeInBytes);
        if (getState() == AudioTrack.STATE_UNINITIALIZED)
            return;
        
        m_isLoop = isLoop;
        m_bufferID = bufferID;
        // The marker is the native frame count, compared later with the playback head to tell when
        // playback has ended.
        m_marker = getNativeFrameCount();
    }
    
    /**
     * Start source on the main thread.
     */
    @Override
    public void startSource() {
        play();
        // Requires createBuffers first; the whole shared buffer is queued as one write.
        requestWrite(m_buffer.getSize());
    }

    /**
     * Stop source on the main thread and reset it.
     */
    @Override
    public void stopSource() {
        // Stopped first, since flush does nothing on a playing track.
        super.stop();
        super.flush();
        // A marker of -1 with looping off makes getPlaybackState report finished from then on.
        m_marker = -1;
        m_isLoop = false;
    }

    /**
     * Wait for the worker to be idle and destroy the source.
     */
    @Override
    public void destroySource() {
    	// Waits until queued writes are done before the track is released.
    	m_worker.stopWorker();
    	m_id   = -1;
    	super.release();
    	super.finalize();
    }

    /**
     * Write samples to the track from the start of the buffer.
     */
    @Override
    public void writeBuffer(final int buffer, final int numSamples) {
        if(m_id != -1) {
            // Always from the start of the one shared buffer; the buffer index is ignored.
            write(m_buffer.getBuffer(), 0, numSamples);
        }
    }

    /**
     * Request writing of samples to the track.
     */
    @Override
    public void requestWrite(final int numSamples) {
    	m_worker.addTask(0, numSamples, this);
    }

    /**
     * Notify the end of the buffer and ask for writing the same buffer if looping is set.
     */
    @Override
    public void notifyBufferEnd() {
		if(m_isLoop) {
			// Loops by queueing the shared buffer's own size again, as startSource does.
			requestWrite(m_buffer.getSize());
		}
    }    
    
    /**
     * Get the playback state of the track.
     */
    public int getPlaybackState() {
		int status = 1;
        // 1 means playing or looping, 0 means the head has reached the marker.
        if (!m_isLoop && (getPlaybackHeadPosition() >= m_marker))
        	status = 0;
		return status;
	}

    /**
     * Return the track buffer.
     */
    public byte[] getBuffer() {
		// Unused
		return null;
	}

    /**
     * Create buffers from a buffer pool or directly.
     * 
     * @see ExorAudioBufferPool class
     */
    @Override
	public void createBuffers(ExorAudioBufferPool audioBufferPool) {
	    if(ms_usebufferPool) {
	    	// Shares the pool buffer by id; nothing is returned to the pool in destroyBuffers.
	    	m_buffer = audioBufferPool.getBuffer(m_bufferID);
    	} else {
            m_buffer = new ExorAudioBuffer(m_size);
	    }
	}

    /**
     * Destroy buffers to return them from a buffer pool or directly.
     * 
     * @see ExorAudioBufferPool class
     */
    @Override
    public void destroyBuffers(ExorAudioBufferPool audioBufferPool) {
    	// The shared buffer is only dropped here, since it was never taken from the pool.
    	m_buffer = null;
    }
}
