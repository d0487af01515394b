// Stand-in package for vanniktech emoji (com.vanniktech.emoji.common): the code imports Emoji and EmojiManager from
// here, the served 0.12 library has them in com.vanniktech.emoji.
package com.vanniktech.emoji.common

typealias Emoji = com.vanniktech.emoji.Emoji
typealias EmojiManager = com.vanniktech.emoji.EmojiManager
