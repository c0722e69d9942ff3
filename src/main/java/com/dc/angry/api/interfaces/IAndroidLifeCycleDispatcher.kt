/*
 * Dispatch-side view of the same lifecycle events: each property exposes only the method that
 * fires the event, with names and payload types matching IAndroidLifeCycle one for one. Because
 * AndroidLifeCycleEvent backs both interfaces with the same objects, a dispatch through this view
 * reaches every handler subscribed through the other.
 */
package com.dc.angry.api.interfaces

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent

import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.arch.tuple.Tuple3

interface IAndroidLifeCycleDispatcher {
    val onApplicationCreate: IEventDispatcher0
    val onTrimMemory: IEventDispatcher1<Int>
    val onApplicationConfigurationChanged: IEventDispatcher1<Configuration>
    val onCreate: IEventDispatcher1<Bundle?>
    val onStart: IEventDispatcher0
    val onResume: IEventDispatcher0
    val onPause: IEventDispatcher0
    val onStop: IEventDispatcher0
    val onDestroy: IEventDispatcher0
    val onActivityResult: IEventDispatcher1<Tuple3<Int, Int, Intent?>>
    val onEngineReady: IEventDispatcher1<Int>
    val onRequestPermissionsResult: IEventDispatcher1<Tuple3<Int, Array<out String>, IntArray>>
    val onShowMessage: IEventDispatcher1<Int>
    val onNewIntent: IEventDispatcher1<Intent?>
    val onRestart: IEventDispatcher0
    /**
     * The KeyEvent is nullable, so handlers must cope with a key code that arrives without its
     * event object.
     */
    val onKeyDown: IEventDispatcher1<Tuple2<Int, KeyEvent?>>
    val onKeyUp: IEventDispatcher1<Tuple2<Int, KeyEvent?>>
    val onConfigurationChanged: IEventDispatcher1<Configuration?>
    val onSaveInstanceState: IEventDispatcher1<Bundle?>
    val onWindowFocusChanged: IEventDispatcher1<Boolean>
    val onAgreeProtocol: IEventDispatcher1<Boolean>
}
