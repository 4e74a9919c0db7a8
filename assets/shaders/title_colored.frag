#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_uv;
uniform sampler2D texture;
uniform float alpha_before; // 0..1: the black silhouette fades in
uniform float alpha_after;  // 0..1: the silhouette turns into the real colours

void main()
{
    vec4 tex = texture2D(texture, v_uv);
    gl_FragColor = vec4(tex.rgb * alpha_after, tex.a * alpha_before);
}
