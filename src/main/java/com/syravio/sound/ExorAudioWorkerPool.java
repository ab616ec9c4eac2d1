package com.syravio.sound;

import java.util.ArrayList;
import java.util.List;

/**
 * AudioWorkerPool class.
 *
 */
public class ExorAudioWorkerPool {

    private List<ExorAudioWorker>  		m_workerActive    	= new ArrayList<ExorAudioWorker>();
    private List<ExorAudioWorker>  		m_workerReleased   	= new ArrayList<ExorAudioWorker>();

    /**
     * Creates a new instance of ExorAudioWorkerPool.
     */
    public ExorAudioWorkerPool() {
		// Create a pool of workers, one per track
		for (int i=0; i<28; i++) {
	        ExorAudioWorker worker = new ExorAudioWorker("ExorAudioWorker"+i);
	        worker.startWorker();
	        m_workerReleased.add(worker);
		}
    }

    /**
     * Get a worker inside the pool.
     */
    public ExorAudioWorker getWorker() {
        ExorAudioWorker 		selectedWorker = null;

        // Null when all are in use; callers do not check for that.
        if (m_workerReleased.size() > 0) {
	        selectedWorker = m_workerReleased.remove(0);
	        m_workerActive.add(selectedWorker);
        }

        return selectedWorker;
    }

    /**
     * Release a worker inside the pool.
     */
    public void releaseWorker(ExorAudioWorker worker) {
		// Blocks the caller until the worker has finished its queued tasks.
		worker.stopWorker();
        m_workerActive.remove(worker);
        m_workerReleased.add(worker);
    }
}
