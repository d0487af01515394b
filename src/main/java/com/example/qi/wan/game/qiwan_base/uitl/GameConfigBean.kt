package com.example.qi.wan.game.qiwan_base.uitl

/** The game's settings from /config. */
class GameConfigBean(
    var googlePayNews: Int = 0,
    var gameBackground: String? = null,
    var sdkBackGround: String? = null,
    var isTourist_2: Boolean? = null,
    var gamePackageDes: String? = null,
    var companyInformation: String? = null
)
