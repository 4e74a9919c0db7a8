#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_uv;
uniform sampler2D texture;
uniform float wave_scale_u; // 0..180: ring size and strength

// A ring around the screen centre pushes the picture outwards. Screen copies are bottom-up.
void main()
{
    vec2 uv = vec2(v_uv.x, 1.0 - v_uv.y);
    float t = wave_scale_u / 180.0;
    vec2 d = uv - vec2(0.5);
    float ring = 1.0 - smoothstep(0.0, 0.06, abs(length(d) - t * 0.6));
    uv -= normalize(d + vec2(0.0001)) * ring * t * 0.03;
    gl_FragColor = vec4(texture2D(texture, uv).rgb, 1.0);
}
