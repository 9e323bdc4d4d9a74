/*
 * Holds the server base URLs, each ending in a slash so request paths append directly.
 */
package com.jj.arcade.utils

object Constant {

    const val DevUrl = "http://emu-dev.arcade.example:11000/"
    const val BaseUrl = "https://emu.arcade.example:11000/"

}
