#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_uv;
uniform sampler2D texture;

// Alpha ramps from 0 at the left edge to 1 at the right edge.
void main()
{
    vec4 tex = texture2D(texture, v_uv);
    gl_FragColor = vec4(tex.rgb, tex.a * v_uv.x);
}
