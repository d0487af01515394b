package com.example.qi.wan.game.qiwan_base.config

/**
 * Addresses of the agreement pages, on the API host (Configurator.urlWrapper).
 */
object ApiPath {
    @JvmStatic
    fun policyIdeal(): String = Configurator.instance.urlWrapper("/policy").orEmpty()

    @JvmStatic
    fun serviceIdeal(): String = Configurator.instance.urlWrapper("/service").orEmpty()

    @JvmStatic
    fun registerProtocol(): String = Configurator.instance.urlWrapper("/registerProtocol").orEmpty()
}
