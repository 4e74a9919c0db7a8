/*
 * Stand-in for the third-party libGDX shader manager com.thesecretpie.shader.ShaderManager, which no
 * registry serves. Written from this game's calls only: named ShaderPrograms loaded from the given
 * folder through the given AssetManager, one of them current between begin and end.
 */
package com.thesecretpie.shader

import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.ShaderProgramLoader
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.glutils.ShaderProgram
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.utils.GdxRuntimeException
import com.badlogic.gdx.utils.ObjectMap

class ShaderManager(private val shaderDir: String, private val am: AssetManager) {
    private val paths = ObjectMap<String, String>()
    lateinit var current: ShaderProgram
        private set

    fun add(key: String, vertPath: String, fragPath: String) {
        val params = ShaderProgramLoader.ShaderProgramParameter()
        params.vertexFile = "$shaderDir/$vertPath"
        params.fragmentFile = "$shaderDir/$fragPath"
        // The asset name is unique per key; the files come from the parameters.
        val name = "$shaderDir/$key.frag"
        am.load(name, ShaderProgram::class.java, params)
        am.finishLoadingAsset<ShaderProgram>(name)
        val program = am.get(name, ShaderProgram::class.java)
        if (!program.isCompiled) throw GdxRuntimeException("$key: " + program.log)
        paths.put(key, name)
    }

    fun begin(key: String) {
        current = am.get(paths.get(key) ?: throw GdxRuntimeException("No shader $key"), ShaderProgram::class.java)
        current.bind()
    }

    fun end() {}

    fun setUniformf(name: String, value: Float) = current.setUniformf(name, value)

    fun setUniformf(name: String, v1: Float, v2: Float, v3: Float, v4: Float) = current.setUniformf(name, v1, v2, v3, v4)

    fun setUniformMatrix(name: String, matrix: Matrix4) = current.setUniformMatrix(name, matrix)

    // Each texture goes to unit 0 and the sampler reads that unit.
    fun setUniformTexture(name: String, texture: Texture) {
        texture.bind(0)
        current.setUniformi(name, 0)
    }

    fun dispose() {
        for (name in paths.values()) if (am.isLoaded(name)) am.unload(name)
        paths.clear()
    }
}
