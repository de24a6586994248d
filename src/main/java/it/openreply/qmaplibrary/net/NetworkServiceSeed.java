/*
 * Owns the thread pools that run network tasks: a four-thread standard pool with minimum-priority
 * threads and a single-thread pool for geocoding. Tasks are routed by the EXECUTOR value, and
 * submitTask differs from executeTask only by returning a Future. shutdown stops every pool at
 * once and drops the singleton, so the next getInstance call builds new executors; calls on an
 * instance already shut down meet null executors.
 */
package it.openreply.qmaplibrary.net;

import it.openreply.qmaplibrary.utils.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Network Service with ThreadPoolExecutor Seed
 *
 */
public class NetworkServiceSeed {
	/**
	 * Reset to null by shutdown so a later getInstance starts over.
	 */
	private static NetworkServiceSeed	_instance;

	/**
	 * Fixed pool used for STANDARD and any other non-geocoding request.
	 */
	private ExecutorService				mExecutor;

	/**
	 * One worker, so geocoding requests never run in parallel.
	 */
	private ExecutorService				mExecutorGeocoding;
	private ExecutorService				mEventsExecutor;

	/**
	 * The first call fixes the standard pool size at four threads.
	 */
	public static synchronized NetworkServiceSeed getInstance() {
		if (_instance != null) { return _instance; }
		_instance = new NetworkServiceSeed(4);
		return _instance;
	}

	private NetworkServiceSeed(int numThreads) {
		initExecutors(numThreads);
	}

	/**
	 * Init executors
	 * 
	 * @param numThreads number of threads of the standard executor
	 */
	private void initExecutors(int numThreads) {
		// Worker threads get minimum priority so network work yields to the UI thread.
		mExecutor = Executors.newFixedThreadPool(numThreads, new ThreadFactory() {

			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r);
				t.setPriority(Thread.MIN_PRIORITY);
				return t;
			}
		});
		
		mExecutorGeocoding = Executors.newSingleThreadExecutor();
	}

	/**
	 * shutdownNow interrupts running tasks and discards queued ones; each executor is nulled in
	 * its own finally, so one failure does not stop the others from being cleared.
	 */
	public void shutdown() {
		try {
			if (mExecutor != null) {
				mExecutor.shutdownNow();
			}
		} catch (Exception e) {
			// ignore
		} finally {
			mExecutor = null;
		}
		
		try {
			if (mExecutorGeocoding != null) {
				mExecutorGeocoding.shutdownNow();
			}
		} catch (Exception e) {
			// ignore
		} finally {
			mExecutorGeocoding = null;
		}
		
		try {
			if (mEventsExecutor != null) {
				Utils.hardLog("EVENTS EXECUTOR SHUTDOWN");
				mEventsExecutor.shutdownNow();
			}
		} catch (Exception e) {
			// ignore
		} finally {
			mEventsExecutor = null;
		}
		
		_instance = null;
	}

	public synchronized void executeTask(Runnable task) {
		executeTask(task, EXECUTOR.STANDARD);
	}
	
	/**
	 * Anything other than GEOCODING falls to the standard pool, including STANDARD itself.
	 */
	public synchronized void executeTask(Runnable task, EXECUTOR executorType) {
		switch (executorType) {
		case GEOCODING:
			mExecutorGeocoding.execute(task);
			break;
		default:
			mExecutor.execute(task);
			break;
		}
	}

	public synchronized Future<?> submitTask(Runnable task) {
		return submitTask(task, EXECUTOR.STANDARD);
	}
	
	/**
	 * Same routing as executeTask, but returns the Future so callers can cancel or wait.
	 */
	public synchronized Future<?> submitTask(Runnable task, EXECUTOR executorType) {
		Future<?> result = null;
		switch (executorType) {
		case GEOCODING:
			result = mExecutorGeocoding.submit(task);
			break;
		default:
			result = mExecutor.submit(task);
			break;
		}
		return result;
	}
	
	/**
	 * Selects the pool: STANDARD for general requests, GEOCODING for the single geocoding thread.
	 */
	public enum EXECUTOR {
		STANDARD, GEOCODING
	}

}
