package com.example.qi.wan.game.qiwan_base.multi

import com.chad.library.adapter.base.provider.BaseItemProvider

/**
 * 多布局的ItemProvider基类
 * @param T 多布局JssNewMultiItemEntity 类型
 */
abstract class JssMultiAdapterProvider<T : JssNewMultiItemEntity> : BaseItemProvider<T>()
