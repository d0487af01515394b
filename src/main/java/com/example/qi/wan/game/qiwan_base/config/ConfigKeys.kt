package com.example.qi.wan.game.qiwan_base.config

/**
 *描述：存放配置的键
 */
enum class ConfigKeys {
    /**
     *配置是否完成
     */
    CONFIG_READY,

    /**
     *gameId
     */
    GameId,

    /**
     *gameKey
     */
    GameKey,

    /**
     *加密线路
     */
    GameBaseUrlCrypt,

    /**
     *解密线路
     */
    GameBaseUrl,

    /**
     * 测试还是现网
     */
    GameApiUrl,

    /**
     *首页动态背景
     */
    GameBackground,

    /**
     * 抽屉列表小圆点展示
     */
    GameMsgRead,

    /**
     *接口拦截器
     */
    ApiInterceptor,

    /**
     *Cookie存储
     */
    COOKIEJAR,

    /**
     *是否初始化刷新token
     */
    InitReFreshToken,

    /**
     *是否刷新token结束
     */
    ReFreshTokenOver
}
