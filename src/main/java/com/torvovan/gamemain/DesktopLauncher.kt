package com.torvovan.gamemain

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration

/**
 * Desktop start: a 1280 x 720 window that the viewport scales the 1920 x 1080 world into. All
 * timing counts frames, so the rate is held at 60 fps.
 */
object DesktopLauncher {
    fun config(): Lwjgl3ApplicationConfiguration {
        val config = Lwjgl3ApplicationConfiguration()
        config.setTitle("GameMain")
        config.setWindowedMode(1280, 720)
        config.setForegroundFPS(60)
        config.useVsync(true)
        config.setBackBufferConfig(8, 8, 8, 8, 16, 8, 0)
        return config
    }

    fun createGame() = GameMain(true, true, AdStandIn())

    @JvmStatic
    fun main(args: Array<String>) {
        Lwjgl3Application(createGame(), config())
    }
}
