package com.torvovan.gamemain

import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.graphics.g2d.Sprite
import com.torvovan.gamemain.Effect.EffectBase
import com.torvovan.gamemain.Effect.EffectManager
import org.junit.jupiter.api.Assertions.fail
import java.io.File
import java.io.FileOutputStream
import java.util.Properties

/** The input the game polls, with the touch the script sets; everything else goes to the backend. */
class ScriptInput(private val real: Input) : Input by real {
    var touched = false
    var just = false
    var worldX = 0f
    var worldY = 0f
    private fun screenX() = (worldX / DisplayManager.width * Gdx.graphics.width).toInt()
    private fun screenY() = ((1f - worldY / DisplayManager.height) * Gdx.graphics.height).toInt()
    override fun isTouched() = touched
    override fun isTouched(pointer: Int) = touched && pointer == 0
    override fun justTouched() = just
    override fun getX() = screenX()
    override fun getY() = screenY()
    override fun getX(pointer: Int) = screenX()
    override fun getY(pointer: Int) = screenY()
    /** A press outside the 1920 x 1080 world fails the test: no player can touch there. */
    fun down(x: Float, y: Float) {
        if (x !in 0f..DisplayManager.width || y !in 0f..DisplayManager.height) fail<Unit>("press outside the world at ($x, $y)")
        worldX = x; worldY = y; touched = true; just = true
        real.inputProcessor?.touchDown(screenX(), screenY(), 0, Input.Buttons.LEFT)
    }
    fun up() {
        touched = false
        real.inputProcessor?.touchUp(screenX(), screenY(), 0, Input.Buttons.LEFT)
    }
}

typealias Script = suspend SequenceScope<Unit>.(GameDriver) -> Unit

/**
 * Runs the launcher's GameMain in the LWJGL3 backend (under Xvfb) and advances the script one step
 * per rendered frame. A failure in the script ends the run and is thrown from [run].
 */
class GameDriver(val game: GameMain, private val script: Script) : ApplicationListener {
    lateinit var input: ScriptInput
    private lateinit var steps: Iterator<Unit>
    var frame = 0

    override fun create() {
        input = ScriptInput(Gdx.input)
        Gdx.input = input
        game.create()
        steps = sequence { script(this@GameDriver) }.iterator()
    }

    override fun render() {
        Gdx.input = input
        game.render()
        input.just = false
        frame++
        if (steps.hasNext()) steps.next() else Gdx.app.exit()
    }

    override fun resize(width: Int, height: Int) = game.resize(width, height)
    override fun pause() = game.pause()
    override fun resume() = game.resume()
    override fun dispose() {}

    companion object {
        val home = File(System.getProperty("user.home"))
        val prefsFile = File(home, ".prefs/com.torvovan")

        /** Starts from the given saved preferences (none: a first launch) and runs the script. */
        fun run(prefs: Map<String, String> = emptyMap(), script: Script) {
            File(home, "com.torvovan").deleteRecursively()
            prefsFile.delete()
            if (prefs.isNotEmpty()) savePrefs(prefs)
            val config = DesktopLauncher.config()
            // Frames still drive all game timing; the test need not wait for the 60 fps clock.
            config.setForegroundFPS(0)
            config.useVsync(false)
            // A small window renders faster under Mesa; the viewport scales the same world into it.
            config.setWindowedMode(640, 360)
            Lwjgl3Application(GameDriver(DesktopLauncher.createGame(), script), config)
        }

        /** A later launch with device-memory saves and the local time server. */
        fun savedGame(vararg extra: Pair<String, String>) = mapOf(
            "FIRST_LAUNCH" to "COMPLETE", "STORAGE_TO_SAVE" to "PREFERENCE", "USED_NTP" to "localhost",
            // Every guide already seen, so none opens over the screens.
            "HELP_HISTORY_TITLE" to "11111111", "HELP_HISTORY_BATTLE" to "1111111"
        ) + extra

        fun savePrefs(prefs: Map<String, String>) {
            prefsFile.parentFile.mkdirs()
            val properties = Properties()
            prefs.forEach { (k, v) -> properties.setProperty(k, v) }
            FileOutputStream(prefsFile).use { properties.storeToXML(it, null) }
        }

        fun prefs(): Properties = Properties().also { p -> prefsFile.inputStream().use { p.loadFromXML(it) } }

        /** Every live effect on every layer (EffectManager keeps its lists private). */
        @Suppress("UNCHECKED_CAST")
        fun effects(): List<EffectBase> {
            val field = EffectManager::class.java.getDeclaredField("effectLists").apply { isAccessible = true }
            val lists = field.get(EffectManager) as com.badlogic.gdx.utils.Array<com.badlogic.gdx.utils.Array<EffectBase>>
            return lists.flatMap { it.toList() }
        }

        inline fun <reified T> effect(): T? = effects().filterIsInstance<T>().lastOrNull()

        /** A private field of an effect or screen, looked up through its class hierarchy. */
        fun <T> field(owner: Any, name: String): T {
            var type: Class<*>? = owner.javaClass
            while (type != null) {
                try {
                    val f = type.getDeclaredField(name)
                    f.isAccessible = true
                    @Suppress("UNCHECKED_CAST")
                    return f.get(owner) as T
                } catch (e: NoSuchFieldException) {
                    type = type.superclass
                }
            }
            throw NoSuchFieldException(name)
        }
    }
}

suspend fun SequenceScope<Unit>.frames(count: Int) = repeat(count) { yield(Unit) }

/** Waits frame by frame until the condition holds; fails after [max] frames. */
suspend fun SequenceScope<Unit>.until(what: String, max: Int = 1200, condition: () -> Boolean) {
    var n = 0
    while (!condition()) {
        if (++n > max) fail<Unit>("not reached within $max frames: $what")
        yield(Unit)
    }
}

/** A short tap at a world position: pressed for one frame, then released. */
suspend fun SequenceScope<Unit>.tap(driver: GameDriver, x: Float, y: Float) {
    driver.input.down(x, y)
    yield(Unit)
    driver.input.up()
    yield(Unit)
}

suspend fun SequenceScope<Unit>.tap(driver: GameDriver, sprite: Sprite) {
    val box = sprite.boundingRectangle
    tap(driver, box.x + box.width * 0.5f, box.y + box.height * 0.5f)
}
