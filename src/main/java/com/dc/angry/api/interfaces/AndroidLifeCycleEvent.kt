/*
 * Holds one event object per Android application and activity callback, so a single instance
 * serves two roles: code that receives platform callbacks calls dispatch on a property, and other
 * code subscribes to the same property. Each property is created once with the instance and never
 * replaced, so handlers subscribed before a callback fires stay registered for every later
 * dispatch.
 */
package com.dc.angry.api.interfaces

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent

import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.arch.tuple.Tuple3

/**
 * Each override satisfies both interfaces with one object, since Event0 and Event1 implement the
 * observable and dispatcher sides alike.
 */
class AndroidLifeCycleEvent : IAndroidLifeCycle, IAndroidLifeCycleDispatcher {
    override val onApplicationCreate: Event0 = Event0()
    override val onTrimMemory: Event1<Int> = Event1()
    override val onApplicationConfigurationChanged: Event1<Configuration> = Event1()
    override val onCreate: Event1<Bundle?> = Event1()
    override val onStart: Event0 = Event0()
    override val onResume: Event0 = Event0()
    override val onPause: Event0 = Event0()
    override val onStop: Event0 = Event0()
    override val onDestroy: Event0 = Event0()
    /**
     * Multi-argument callbacks are packed into one tuple because Event1 carries a single value.
     */
    override val onActivityResult: Event1<Tuple3<Int, Int, Intent?>> = Event1()
    override val onEngineReady: Event1<Int> = Event1()
    override val onRequestPermissionsResult: Event1<Tuple3<Int, Array<out String>, IntArray>> = Event1()
    override val onShowMessage: Event1<Int> = Event1()
    override val onNewIntent: Event1<Intent?> = Event1()
    override val onRestart: Event0 = Event0()
    override val onKeyDown: Event1<Tuple2<Int, KeyEvent?>> = Event1()
    override val onKeyUp: Event1<Tuple2<Int, KeyEvent?>> = Event1()
    override val onConfigurationChanged: Event1<Configuration?> = Event1()
    override val onSaveInstanceState: Event1<Bundle?> = Event1()
    override val onWindowFocusChanged: Event1<Boolean> = Event1()
    override val onAgreeProtocol: Event1<Boolean> = Event1()
}
