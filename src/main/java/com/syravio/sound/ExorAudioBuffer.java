package com.syravio.sound;

/**
 * AudioBuffer class.
 *
 */
public class ExorAudioBuffer {

    private byte[]                  		m_buffer        = null;
    public int                      		m_size          = 0;

    /**
     * Creates a new instance of ExorAudioBuffer.
     */
    public ExorAudioBuffer(int size) {
        // m_size is public and set once here, so it always equals the array length unless changed
        // from outside.
        m_size = size;
        m_buffer = new byte[size];
    }
    
    /**
     * Returns the buffer.
     */
    public byte[] getBuffer() {
        return m_buffer;
    }
    
    /**
     * Returns the buffer size.
     */
    public int getSize() {
        return m_size;
    }
}
