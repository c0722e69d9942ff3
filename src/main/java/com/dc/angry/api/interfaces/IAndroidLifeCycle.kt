/*
 * Subscribe-only view of the lifecycle events: callers may register handlers but get no dispatch
 * method through this type. AndroidLifeCycleEvent implements it alongside
 * IAndroidLifeCycleDispatcher, so one instance can be handed to listeners as this interface while
 * the dispatcher view stays with the code that forwards platform callbacks.
 */
package com.dc.angry.api.interfaces

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent

import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.arch.tuple.Tuple3

interface IAndroidLifeCycle {
    val onApplicationCreate: IObservable0
    val onTrimMemory: IObservable1<Int>
    val onApplicationConfigurationChanged: IObservable1<Configuration>
    val onCreate: IObservable1<Bundle?>
    val onStart: IObservable0
    val onResume: IObservable0
    val onPause: IObservable0
    val onStop: IObservable0
    val onDestroy: IObservable0
    val onActivityResult: IObservable1<Tuple3<Int, Int, Intent?>>
    val onEngineReady: IObservable1<Int>
    /**
     * The three callback values travel as one Tuple3 because IObservable1 carries a single value.
     */
    val onRequestPermissionsResult: IObservable1<Tuple3<Int, Array<out String>, IntArray>>
    val onShowMessage: IObservable1<Int>
    val onNewIntent: IObservable1<Intent?>
    val onRestart: IObservable0
    val onKeyDown: IObservable1<Tuple2<Int, KeyEvent?>>
    val onKeyUp: IObservable1<Tuple2<Int, KeyEvent?>>
    val onConfigurationChanged: IObservable1<Configuration?>
    val onSaveInstanceState: IObservable1<Bundle?>
    val onWindowFocusChanged: IObservable1<Boolean>
    val onAgreeProtocol: IObservable1<Boolean>

    interface Code {
        companion object {
            /**
             * Kept in a companion object so it reads as
             * IAndroidLifeCycle.Code.REQUEST_CODE_INSTALL_APK without an instance.
             */
            const val REQUEST_CODE_INSTALL_APK = 10301
        }
    }
}
