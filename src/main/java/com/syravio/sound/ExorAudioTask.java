package com.syravio.sound;

/**
 * AudioTask class.
 *
 */
public class ExorAudioTask {

    private int                 		m_size          = 0;
    private int                 		m_buffer        = 0;
    private ExorAudioSource             m_source        = null;

    /**
     * Creates a new instance of ExorAudioTask.
     */
    public ExorAudioTask(int buffer, int size, ExorAudioSource source) {
    	m_size = size;
    	m_buffer = buffer;
    	m_source = source;
    }

    /**
     * Execute task on track.
     */
    public void execute() {
    	// Write runs first, since the track write blocks until the data is queued; the source is
    	// notified only after.
    	m_source.writeBuffer(m_buffer, m_size);
    	m_source.notifyBufferEnd();
    }
    
    /**
     * Drop task from track.
     */
    public void drop() {
        // Drop still notifies the source, so streams keep asking for data and loops keep going.
        System.out.println("Task dropped");
    	m_source.notifyBufferEnd();
    }
}
