package com.example.qi.wan.game.qiwan_base.uitl

/** Holds the last /config answer. */
class GameConfigHolder private constructor() {
    var config: GameConfigBean? = null

    companion object {
        @JvmStatic
        val instance = GameConfigHolder()
    }
}
