package com.example.qi.wan.game.qiwan_base.multi

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 多布局实体，继承MultiItemEntity
 */
interface JssNewMultiItemEntity : MultiItemEntity
