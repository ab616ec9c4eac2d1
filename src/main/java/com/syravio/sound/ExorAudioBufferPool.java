package com.syravio.sound;

import java.util.ArrayList;
import java.util.List;

/**
 * AudioBufferPool class.
 *
 */
public class ExorAudioBufferPool {

    private List<ExorAudioBuffer>  		m_bufferActive    	= new ArrayList<ExorAudioBuffer>();
    private List<ExorAudioBuffer>  		m_bufferReleased   	= new ArrayList<ExorAudioBuffer>();
    private List<ExorAudioBuffer>  		m_staticBuffer   	= new ArrayList<ExorAudioBuffer>();

    /**
     * Creates a new instance of ExorAudioBufferPool.
     */
    public ExorAudioBufferPool() {
    }

    /**
     * Create buffers
     * 
     * @param id : buffer ID.
     * @param size : buffer size.
     */
    public void createBuffer(int id, int size) {
        // Ids are created in order 0, 1, 2...; an id that has a slot, as one freed by deleteBuffer,
        // takes it again, and an id above the current size throws.
        if (id < m_staticBuffer.size())
            m_staticBuffer.set(id, new ExorAudioBuffer(size));
        else
            m_staticBuffer.add(id, new ExorAudioBuffer(size));
    }

    /**
     * Get buffers
     * 
     * @param id : buffer ID.
     */
    public ExorAudioBuffer getBuffer(int id) {
        return m_staticBuffer.get(id);
    }
    
    /**
     * Delete buffers
     * 
     * @param id : buffer ID.
     */
    public void deleteBuffer(int id) {
        // The slot is emptied rather than removed, so ids created after this one keep their
        // buffers.
        m_staticBuffer.set(id, null);
    }
    
    /**
     * Get a buffer inside the pool.
     * 
     * @param bufferSize : new buffer size.
     */
    public ExorAudioBuffer assignBuffer(int bufferSize) {
        ExorAudioBuffer 	targetBuffer = null;

        // First fit, not best fit: the first released buffer at least bufferSize long is reused,
        // possibly far larger than needed.
        for (int i=0; i<m_bufferReleased.size(); i++) {
            ExorAudioBuffer 	tmpBuffer = m_bufferReleased.get(i);
            if (tmpBuffer.m_size >= bufferSize) {
                targetBuffer = tmpBuffer;
                m_bufferReleased.remove(targetBuffer);
                break;
            }
        }

        if (targetBuffer == null) {
            // Nothing is ever freed; the pool only grows to the peak number of buffers in use at
            // once.
            targetBuffer = new ExorAudioBuffer(bufferSize);
        }

        m_bufferActive.add(targetBuffer);

        return targetBuffer;
    }

    /**
     * Release a buffer inside the pool.
     * 
     * @param buffer : buffer to release.
     */
    public void releaseBuffer(ExorAudioBuffer buffer) {
        // A buffer released twice sits twice in the released list and can be handed to two
        // sources.
        m_bufferActive.remove(buffer);
        m_bufferReleased.add(buffer);
    }
}
