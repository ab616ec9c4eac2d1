package com.syravio.sound;

import java.util.ArrayList;
import java.util.List;

/**
 * AudioWorker class.
 *
 */
public class ExorAudioWorker extends Thread {

    private Object                  	m_mutex      	= new Object();
    private volatile boolean     	    m_isWorking 	= true;
    private List<ExorAudioTask>  		m_taskList    	= new ArrayList<ExorAudioTask>();

    /**
     * Creates a new instance of ExorAudioWorker.
     */
    public ExorAudioWorker(String name) {
    	super(name);
    }

    /**
     * Start worker on the main thread.
     */
    public void startWorker() {
    	start();
    }
    
    /**
     * Wait until the worker has no more work and is paused.
     */
    public void stopWorker() {
    	// Polls each millisecond until the run loop sets m_isWorking false in pauseWorker, i.e.
    	// the queue has emptied.
    	while(m_isWorking) {
    		try {
				sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Loop for the worker to handle each task.
     */
    @Override
    public void run()
    {
        for (;;)
        {
            // Tasks run one at a time in the order added, outside the mutex, so addTask is never
            // held up by a write.
            ExorAudioTask task = getTask();
            if (task != null)
                task.execute();
            // pauseWorker checks the count again under its lock, so a task added between these
            // steps is not left waiting.
            if (getTaskCount() == 0)
                pauseWorker();
        }
    }
 
    /**
     * Return the current task count for this worker.
     */
    public int getTaskCount() {
        synchronized (m_mutex) {
            return m_taskList.size();
        }
    }

    /**
     * Get a task to process.
     */
    public ExorAudioTask getTask(){
        ExorAudioTask task = null;

        synchronized (m_mutex) {
            if (m_taskList.size() > 0)
                task = m_taskList.remove(0);
        }

        return task;
    }

    /**
     * Add a new task to process.
     */
    public void addTask(int buffer, int size, ExorAudioSource source) {
        ExorAudioTask task = new ExorAudioTask(buffer, size, source);
        synchronized (m_mutex) {
        	m_taskList.add(task);
        }
        // Notifies after releasing the task mutex, since pauseWorker takes the task mutex under
        // the worker's own monitor.
        resumeWorker();
    }
    
	public synchronized void resumeWorker()
    {
        m_isWorking = true;
        notify();
    }

    /**
     * m_isWorking stays false for the whole wait, which lets stopWorker return.
     */
    public synchronized void pauseWorker()
    {
        try {
        	if (getTaskCount() > 0)
        		return;
        	m_isWorking = false;
            wait();
            m_isWorking = true;
        } catch (InterruptedException e) {
        }
    }
}
