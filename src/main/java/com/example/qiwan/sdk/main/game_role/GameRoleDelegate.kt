/*
 * A single shared delegate whose role() returns a new UpLoadRoleBean on every call, so separate
 * reports never share one builder.
 */
package com.example.qiwan.sdk.main.game_role

/** Role reports for the game: SevenGioChiSDK.onGameRole().role().setName(..)...logIn().submitting(activity). */
class GameRoleDelegate private constructor() {
    fun role(): UpLoadRoleBean = UpLoadRoleBean()

    companion object {
        private val INSTANCE = GameRoleDelegate()

        @JvmStatic
        fun getInstance(): GameRoleDelegate = INSTANCE
    }
}
