/*
 * Provides one shared background HandlerThread that runs posted or delayed Runnables. Calls that
 * arrive before its looper is ready are recorded in runnableMap, with -1 meaning cancel.
 * onLooperPrepared then creates the Handler and replays those calls under the same lock that the
 * slow paths of asyncWait and cancel take.
 */
package com.dc.angry.utils.time

import android.os.Handler
import android.os.HandlerThread
import com.dc.angry.utils.common.DeviceUtil

object SingleThread : HandlerThread("DC-SingleThread-${DeviceUtil.getStackThreadId()}") {
	private val runnableMap = LinkedHashMap<Runnable, Long>()
	private var mHandler: Handler? = null

	// started only after the fields above are initialized, since onLooperPrepared reads them
	init {
		start()
	}

	private fun getHandler(): Handler? {
		return mHandler
	}

	fun asyncWait(waitTime: Long, callback: Runnable) {
		if (getHandler() != null) {
			if (waitTime <= 0) {
				getHandler()!!.post(callback)
			} else {
				getHandler()!!.postDelayed(callback, waitTime)
			}
		} else {
			// Rechecks the handler under the lock, so a callback cannot be queued after
			// onLooperPrepared has already drained the map.
			synchronized(SingleThread) {
				if (SingleThread.getHandler() != null) {
					if (waitTime <= 0) {
						SingleThread.getHandler()!!.post(callback)
					} else {
						SingleThread.getHandler()!!.postDelayed(callback, waitTime)
					}
				} else {
					runnableMap.put(callback, waitTime)
				}
			}
		}
	}

	fun cancel(callback: Runnable) {
		if (getHandler() != null) {
			getHandler()!!.removeCallbacks(callback)
		} else {
			synchronized(SingleThread) {
				if (SingleThread.getHandler() == null) {
					// The map is keyed by the Runnable, so this overwrites a pending wait time for
					// the same callback; a callback queued and then cancelled before the looper
					// starts never runs.
					runnableMap.put(callback, -1)
				} else {
					SingleThread.getHandler()!!.removeCallbacks(callback)
				}
			}
		}
	}

	@Synchronized
	public override fun onLooperPrepared() {
		mHandler = Handler(looper)
		for ((key, value) in runnableMap) {
			if (value == -1.toLong()) {
				mHandler!!.removeCallbacks(key)
			} else if (value <= 0) {
				// Zero or negative waits run directly on this thread. Positive waits are posted
				// with their delay counted from this point, not from the original asyncWait call.
				key.run()
			} else {
				mHandler!!.postDelayed(key, value)
			}
		}
		runnableMap.clear()
	}

}
