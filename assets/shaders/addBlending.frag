#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_uv;
uniform sampler2D texture;
uniform vec4 color_u; // rgb = tint, a = how much of the tint replaces the texture colour
uniform float alpha_u;

// Drawn with glBlendFunc(ONE, ONE), so the colour is premultiplied by alpha.
void main()
{
    vec4 tex = texture2D(texture, v_uv);
    float a = tex.a * alpha_u;
    gl_FragColor = vec4(mix(tex.rgb, color_u.rgb, color_u.a) * a, a);
}
