#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_uv;
uniform sampler2D texture;
uniform vec4 stencil_color;   // flat colour
uniform float tex_color_rate; // 0 = flat colour, 1 = texture colour
uniform float tex_alpha;

void main()
{
    vec4 tex = texture2D(texture, v_uv);
    gl_FragColor = vec4(mix(stencil_color.rgb, tex.rgb, tex_color_rate), tex.a * tex_alpha);
}
