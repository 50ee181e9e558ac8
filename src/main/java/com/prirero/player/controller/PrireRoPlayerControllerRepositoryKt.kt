/*
 * Lets any object fetch the shared main controller; it throws until setup() has run.
 */
@file:JvmName("PrireRoPlayerControllerRepositoryKt")

package com.prirero.player.controller

fun Any.findMainController(): PrireRoPlayerController {
    return PrireRoPlayerControllerRepository.mainController()
}
