package com.example.qi.wan.game.qiwan_base.bean

/** The API address prefix (no trailing "/") and the user agreement text. */
class ApiEntity(var url: String? = null, var protocol: String? = null)
