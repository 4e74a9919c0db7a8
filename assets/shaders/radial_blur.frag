#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_uv;
uniform sampler2D texture;
uniform float uniform_scale; // blur length (0 = none)
uniform float intensity;     // brightness factor

// Averages 8 samples on the line towards the screen centre. Screen copies are bottom-up.
void main()
{
    vec2 uv = vec2(v_uv.x, 1.0 - v_uv.y);
    vec2 dir = (vec2(0.5) - uv) * uniform_scale * 0.01 / 8.0;
    vec4 sum = vec4(0.0);
    for (int i = 0; i < 8; i++) {
        sum += texture2D(texture, uv + dir * float(i));
    }
    gl_FragColor = vec4(sum.rgb / 8.0 * intensity, 1.0);
}
