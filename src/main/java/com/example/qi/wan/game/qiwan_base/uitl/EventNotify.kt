package com.example.qi.wan.game.qiwan_base.uitl

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

/** Event channels by key; a channel keeps its last value for later observers. */
class EventNotify private constructor() {
    private val channels = HashMap<String, Channel>()

    @Synchronized
    fun with(key: String): Channel = channels.getOrPut(key) { Channel() }

    class Channel : MutableLiveData<Any?>() {
        private var version = 0

        override fun setValue(value: Any?) {
            version++
            super.setValue(value)
        }

        fun postStickyData(value: Any?) {
            if (Looper.myLooper() == Looper.getMainLooper()) setValue(value) else postValue(value)
        }

        /** With [sticky] false, a value posted before this call is not delivered. */
        fun observerSticky(owner: LifecycleOwner, sticky: Boolean, observer: (Any?) -> Unit) {
            val start = version
            observe(owner) { if (sticky || version > start) observer(it) }
        }
    }

    companion object {
        private val INSTANCE = EventNotify()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
