package com.syravio.sound;

/**
 * AudioSourceStream class.
 *
 */
public class ExorAudioSourceStream extends ExorAudioSource {
	
    /**
     * Two buffers: the caller fills the front one while the worker writes the other.
     */
    private ExorAudioBuffer[]   		m_buffer      = null;
    private int                         m_frontBuffer = 0;

    /**
     * Creates a new instance of ExorAudioSourceStream.
     */
    public ExorAudioSourceStream(ExorAudioManager parent, int id, int sampleRateHz, int channelConfig, int audioFormat, int bufferSizeInBytes)
    {
    	super(parent, id, sampleRateHz, channelConfig, audioFormat, bufferSizeInBytes);
    }

    /**
     * Start source on the main thread.
     */
    @Override
    public void startSource() {
        play();
    }

    /**
     * Stop source on the main thread.
     */
    @Override
    public void stopSource() {
        // Stopped first, since flush does nothing on a playing track; startSource plays it again.
        super.stop();
        super.flush();
    }

    /**
     * Wait for the worker to be idle and destroy the source.
     */
    @Override
    public void destroySource() {
    	// Order: drain the worker, then stop and release; m_id set to -1 afterwards makes any
    	// stray write a no-op.
    	m_worker.stopWorker();
        super.stop();
        super.release();
        super.finalize();
    	m_id   = -1;
    }

    /**
     * Write samples to the track from the buffer at the given index.
     */
    @Override
    public void writeBuffer(final int buffer, final int numSamples) {
        if(m_id != -1) {
            // Here buffer is the index of the buffer, 0 or 1.
            write(m_buffer[buffer].getBuffer(), 0, numSamples);
        }
    }

    /**
     * Request writing of the front buffer to the track and swap buffers.
     */
    @Override
    public void requestWrite(final int numSamples) {
    	m_worker.addTask(m_frontBuffer, numSamples, this);
    	// Swaps front and back, e.g. 0 to 1 and 1 back to 0, so getBuffer then returns the other
    	// buffer.
    	m_frontBuffer = (m_frontBuffer+1)%2;
    }  
    
    /**
     * Notify the end of the buffer, asking for next buffer is done by the parent when the
     * application is ready for next write.
     */
    @Override
    public void notifyBufferEnd() {
    	// Hands the request for more data to native code with stopped set to false.
    	m_parent.onBufferEndEvent(m_id, false);
    }  
    
    /**
     * Get the current number of tasks associated to this track.
     */
    public int getPlaybackState() {
		return m_worker.getTaskCount();
	}

    /**
     * Return the front buffer.
     */
    public byte[] getBuffer() {
		return m_buffer[m_frontBuffer].getBuffer();
	}

    /**
     * Create buffers from a buffer pool or directly.
     * 
     * @see ExorAudioBufferPool class
     */
	@Override
	public void createBuffers(ExorAudioBufferPool audioBufferPool) {
		// Create buffers
		m_buffer = new ExorAudioBuffer[2];
	    if(ms_usebufferPool) {
	    	// Both buffers are taken from the pool at the track size and given back in
	    	// destroyBuffers.
	    	m_buffer[0] = audioBufferPool.assignBuffer(m_size);
	    	m_buffer[1] = audioBufferPool.assignBuffer(m_size);
    	} else {
	    	m_buffer[0] = new ExorAudioBuffer(m_size);
	    	m_buffer[1] = new ExorAudioBuffer(m_size);
	    }
	}

    /**
     * Destroy buffers to return them from a buffer pool or directly.
     * 
     * @see ExorAudioBufferPool class
     */
    @Override
    public void destroyBuffers(ExorAudioBufferPool audioBufferPool) {
        // Release and destroy buffers
	    if(ms_usebufferPool) {
	    	// Only pool buffers are returned; directly allocated ones are left for the garbage
	    	// collector.
	    	audioBufferPool.releaseBuffer(m_buffer[0]);
	    	audioBufferPool.releaseBuffer(m_buffer[1]);
    	}
        m_buffer[0] = null;
        m_buffer[1] = null;
        m_buffer    = null;
    }
}
