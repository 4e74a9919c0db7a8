#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_uv;
uniform sampler2D texture;

// Screen copies are stored bottom-up; the quad has v = 0 at the top.
void main()
{
    gl_FragColor = texture2D(texture, vec2(v_uv.x, 1.0 - v_uv.y));
}
