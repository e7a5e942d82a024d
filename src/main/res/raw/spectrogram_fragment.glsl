precision mediump float;
uniform sampler2D u_Texture;
uniform float u_Offset;
varying vec2 v_TexCoord;
void main() {
    float level = texture2D(u_Texture, vec2(fract(v_TexCoord.x + u_Offset), v_TexCoord.y)).r;
    // Quiet is dark blue, then cyan, yellow and red as the level rises.
    vec3 color = mix(vec3(0.0, 0.0, 0.3), vec3(0.0, 0.8, 1.0), smoothstep(0.0, 0.4, level));
    color = mix(color, vec3(1.0, 1.0, 0.0), smoothstep(0.4, 0.7, level));
    color = mix(color, vec3(1.0, 0.0, 0.0), smoothstep(0.7, 1.0, level));
    gl_FragColor = vec4(color, 1.0);
}
