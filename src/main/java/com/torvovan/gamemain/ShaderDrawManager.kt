/*
 * Builds the game's shader programs and the meshes they are drawn onto. On first use, the object
 * registers each shader technique under a string key. Every technique pairs the same vertex shader
 * with a different fragment shader. The two mesh builders return new static meshes whose vertices
 * carry a position and a UV pair, and release disposes the shader manager.
 */
package com.torvovan.gamemain

import com.badlogic.gdx.graphics.Mesh
import com.badlogic.gdx.graphics.VertexAttribute
import com.badlogic.gdx.graphics.VertexAttributes
import com.badlogic.gdx.graphics.glutils.ShaderProgram
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.utils.Array
import com.thesecretpie.shader.ShaderManager

object ShaderDrawManager {

    /**
     * Shaders load from the shaders folder through ResourceManager's AssetManager, so first
     * touching this object also initializes ResourceManager.
     */
    val shaderManager = ShaderManager("shaders", ResourceManager.assetManager)

    init {

        registerShaderTechnique("NORMAL","default.vert","default.frag")
        registerShaderTechnique("TITLE_COLORED","default.vert","title_colored.frag")
        registerShaderTechnique("SINGLE_COLOR","default.vert","single_color.frag")
        registerShaderTechnique("ALPHA_RANGE_X","default.vert","alpha_range_x.frag")
        registerShaderTechnique("ALPHA_RANGE_Y","default.vert","alpha_range_y.frag")
        registerShaderTechnique("RADIAL_BLUR","default.vert","radial_blur.frag")
        registerShaderTechnique("ADD","default.vert","addBlending.frag")
        registerShaderTechnique("SUB","default.vert","subBlending.frag")
        registerShaderTechnique("ALPHA","default.vert","alphaBlending.frag")
        registerShaderTechnique("INVERSE_Y","default.vert","inverseY.frag")
        registerShaderTechnique("RING_DISTORTION","default.vert","ring_distortion.frag")

    }

    fun release(){

        shaderManager.dispose()

    }

    //シェーダー登録時に必ず参照すべき(GLSLのuniformの未使用を例外としないため)
    private fun registerShaderTechnique(key: String,vert_path: String,frag_path: String){

        ShaderProgram.pedantic = false
        shaderManager.add(key, vert_path, frag_path)

    }

    fun createQuadPolygon_PositionUV(center_x: Float, center_y: Float, width: Float, height: Float): Mesh {

        // A static mesh with 4 vertices and 6 indices; each vertex is 5 floats: x, y, z, then u,
        // v.
        val mesh = Mesh(true, 4, 6, VertexAttribute(VertexAttributes.Usage.Position, 3, "position"), VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "uv"))

        // Example: center (100, 50), width 40 and height 20 give left 80, right 120, top 60 and
        // bottom 40.
        val left = center_x - 0.5f * width
        val right = center_x + 0.5f * width
        val top = center_y + 0.5f * height
        val bottom = center_y - 0.5f * height

        // UV (0,0) sits at the top-left corner and v grows downward toward the bottom edge.
        val xyzuvArray = floatArrayOf(
            left,top,0.0f,0.0f,0.0f,
            right,top,0.0f,1.0f,0.0f,
            left,bottom,0.0f,0.0f,1.0f,
            right,bottom,0.0f,1.0f,1.0f)

        mesh.setVertices(xyzuvArray)
        // Two triangles, 0-1-2 and 1-2-3, share the edge from the top-right to the bottom-left
        // vertex.
        mesh.setIndices(shortArrayOf(0,1,2,1,2,3))

        return mesh

    }

    //注意:UV値はワールド座標をキャンバスサイズ(表示領域)で割って求めているので、基準点は画面(world)の左下になる
    fun createTriPolygon_PositionUV(vertices: Array<Vector2>): Mesh {

        val mesh = Mesh(true, 3, 3, VertexAttribute(VertexAttributes.Usage.Position, 3, "position"), VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "uv"))

        // Example: on a 1280×720 display, a vertex at (640, 180) gets UV (0.5, 0.25); only the
        // first three vertices are read.
        val uv1 = Pair(vertices[0].x/DisplayManager.width, vertices[0].y/DisplayManager.height)
        val uv2 = Pair(vertices[1].x/DisplayManager.width, vertices[1].y/DisplayManager.height)
        val uv3 = Pair(vertices[2].x/DisplayManager.width, vertices[2].y/DisplayManager.height)

        val xyzuvArray = floatArrayOf(
            vertices[0].x,vertices[0].y,0.0f,uv1.first,uv1.second,
            vertices[1].x,vertices[1].y,0.0f,uv2.first,uv2.second,
            vertices[2].x,vertices[2].y,0.0f,uv3.first,uv3.second)

        mesh.setVertices(xyzuvArray)
        mesh.setIndices(shortArrayOf(0,1,2))

        return mesh

    }

}
