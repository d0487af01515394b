package com.example.qi.wan.game.qiwan_base.uitl

/** The /menuRed answer (red dots of the drawer menu); nothing reads a field of it yet. */
class MenuButtonReadSatuWrapper
