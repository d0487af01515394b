package com.example.qi.wan.game.qiwan_base.uitl.callback

/** A callback registered under a key and run with a result flag. */
fun interface IGlobalCallback {
    fun executeCallback(result: Boolean)
}

/** Callbacks by key; a new one replaces the old one of the same key. */
class CallbackManager private constructor() {
    private val callbacks = HashMap<String, IGlobalCallback>()

    @Synchronized
    fun addCallback(key: String, callback: IGlobalCallback): CallbackManager {
        callbacks[key] = callback
        return this
    }

    @Synchronized
    fun getCallback(key: String): IGlobalCallback? = callbacks[key]

    companion object {
        private val INSTANCE = CallbackManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
