/*
 * Holds the process-wide controllers: setup() creates the single repository with a main
 * controller, and further controllers are created on demand per key. getInstance() and
 * mainController() throw IllegalStateException until setup() has run. releaseAll() releases every
 * controller but keeps them all, and each one rebuilds its player on the next play().
 */
package com.prirero.player.controller

import android.content.Context

import java.util.HashMap

class PrireRoPlayerControllerRepository(context: Context) {

    val mainController: PrireRoPlayerController = PrireRoPlayerController(context)
    private val controllersMap: HashMap<String, PrireRoPlayerController> = HashMap()

    fun getOrCreate(context: Context, key: String): PrireRoPlayerController {
        // The context is used only when a key is first seen; later calls with the same key return
        // the existing controller and ignore the new context.
        return controllersMap[key] ?: kotlin.run {
            val controller = PrireRoPlayerController(context)
            controllersMap[key] = controller
            controller
        }
    }

    fun releaseAll() {
        mainController.release()
        // Released controllers stay in the map, so getOrCreate keeps returning the same instances.
        controllersMap.values.forEach { it.release() }
    }

    companion object {

        private const val ERROR_MESSAGE =
            "You have to setup the repository before accessing it using " +
                "setup(context) method."

        @JvmStatic
        fun setup(context: Context) {
            // Calling setup again replaces the instance without releasing the old repository's
            // controllers.
            instance = PrireRoPlayerControllerRepository(context)
        }

        private var instance: PrireRoPlayerControllerRepository? = null

        @JvmStatic
        fun getInstance(): PrireRoPlayerControllerRepository {
            return instance
                ?: throw IllegalStateException(ERROR_MESSAGE)
        }

        @JvmStatic
        fun mainController(): PrireRoPlayerController {
            return instance?.mainController
                ?: throw IllegalStateException(ERROR_MESSAGE)
        }
    }
}
