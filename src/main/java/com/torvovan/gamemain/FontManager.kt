/*
 * Keeps named FreeType font generators and the bitmap fonts built from them, with one shared
 * GlyphLayout for text measurement. A generator must be registered under a font name before
 * generateFont or registerFontImpl can use that name, since both look the generator up by it.
 * generateFont hands a new font straight to the caller. registerFontImpl stores the font under its
 * own name, and getFontImpl returns it later, or null if that name was never registered.
 */
package com.torvovan.gamemain

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.GlyphLayout
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter
import com.badlogic.gdx.utils.ObjectMap

object FontManager {
    //フォントジェネレータをフォント名とひも付けて保持するマップ
    private val fontGeneratorMap = ObjectMap<String, FreeTypeFontGenerator>()
    //登録されたフォントの実装マップ
    private val fontImplementsMap = ObjectMap<String, BitmapFont>()
    //共通レイアウト
    var shareLayout : GlyphLayout  = GlyphLayout()

    //フォント名をキーとして、フォントファイルから生成したフォントジェネレータをfontGeneratorMapに登録する
    fun registerFontGenerator(font_name : String, font_file_path : String){
        // The path is resolved under the internal font/ directory, so "Makinas-Scrap-5.otf"
        // becomes font/Makinas-Scrap-5.otf.
        val file_h = Gdx.files.internal("font/$font_file_path")
        val generator = FreeTypeFontGenerator(file_h)
        fontGeneratorMap.put(font_name, generator)
    }

    //フォントを生成する
    fun generateFont(font_name : String, size : Int, color : Color = Color.WHITE, border_width :
    Float = 0f, border_color : Color = Color.BLACK, shadow_offset_x : Int = 0, shadow_offset_y : Int = 0, shadow_color : Color =
            Color.BLACK)
    : BitmapFont{
        // An unregistered font_name gives null here, and the generateFont call below then throws
        // NullPointerException.
        val generator = fontGeneratorMap.get(font_name)
        val parameter = FreeTypeFontParameter()
        parameter.size = size
        parameter.color = color
        // A zero width keeps the parameter's default, so a border_color passed on its own has no
        // effect.
        if (border_width != 0f){
            parameter.borderWidth = border_width
            parameter.borderColor = border_color
        }
        // Shadow settings apply only when the vertical offset is non-zero, so shadow_offset_x = 3
        // with shadow_offset_y = 0 draws no shadow.
        if (shadow_offset_y != 0){
            parameter.shadowOffsetX = shadow_offset_x
            parameter.shadowOffsetY = shadow_offset_y
            parameter.shadowColor = shadow_color
        }
        // Incremental mode builds glyphs the first time each character is needed, rather than
        // building them all here.
        parameter.incremental = true
        // The font is not kept in fontImplementsMap, so the caller holds the only reference to it.
        return generator.generateFont(parameter)
    }

    //fontImplementsMapにフォントを追加する
    fun registerFontImpl(font_name : String, impl_name : String, size : Int, color : Color = Color
        .WHITE, border_width : Float = 0f, border_color : Color = Color.BLACK, shadow_offset_x : Int = 0, shadow_offset_y : Int = 0,
                         shadow_color : Color = Color.BLACK){
        val generator = fontGeneratorMap.get(font_name)
        val parameter = FreeTypeFontParameter()
        parameter.size = size
        parameter.color = color
        if (border_width != 0f){
            parameter.borderWidth = border_width
            parameter.borderColor = border_color
        }
        if (shadow_offset_y != 0){
            parameter.shadowOffsetX = shadow_offset_x
            parameter.shadowOffsetY = shadow_offset_y
            parameter.shadowColor = shadow_color
        }
        parameter.incremental = true

        // A repeated impl_name replaces the font stored earlier under that name.
        fontImplementsMap.put(impl_name, generator.generateFont(parameter))
    }

    //フォント登録済の名前を引数とし、対応するフォントを返す。
    fun getFontImpl(impl_name : String) = fontImplementsMap.get(impl_name)
}
