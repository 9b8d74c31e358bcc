#version 150

// Halloween colour grade: reads a copy of the finished scene (colour and depth), lays a low
// drifting mist under MistTop and pulls the colours toward teal shadows. GradeInfo matches the
// 176-byte std140 block HalloweenColorGrade fills.

uniform sampler2D Sampler0;
uniform sampler2D Sampler1;

layout(std140) uniform GradeInfo {
    mat4 InvProjection;
    mat4 InvViewRotation;
    vec4 CameraMist;   // camera x (wrapped), y, z (wrapped), mist top y (-10000 when unknown)
    vec4 ScreenInfo;   // width, height, strength, seconds
    vec4 DepthInfo;    // x: 1 when device depth runs 0..1, else 0
};

in vec2 texCoord;

out vec4 fragColor;

const vec3 MIST_COLOR = vec3(0.086, 0.318, 0.365);
const vec3 SHADOW_TINT = vec3(0.02, 0.16, 0.18);
const vec3 HIGHLIGHT_TINT = vec3(1.00, 0.62, 0.28);

float hash(vec2 p) {
    return fract(sin(dot(p, vec2(127.1, 311.7))) * 43758.5453);
}

float noise(vec2 p) {
    vec2 i = floor(p);
    vec2 f = fract(p);
    vec2 u = f * f * (3.0 - 2.0 * f);
    return mix(mix(hash(i), hash(i + vec2(1.0, 0.0)), u.x), mix(hash(i + vec2(0.0, 1.0)), hash(i + vec2(1.0)), u.x), u.y);
}

void main() {
    vec3 scene = texture(Sampler0, texCoord).rgb;
    float depth = texture(Sampler1, texCoord).r;
    float strength = ScreenInfo.z;
    float seconds = ScreenInfo.w;

    // World position of the pixel, relative to the camera, from the depth copy.
    float ndcZ = DepthInfo.x > 0.5 ? depth : depth * 2.0 - 1.0;
    vec4 view = InvProjection * vec4(texCoord * 2.0 - 1.0, ndcZ, 1.0);
    vec3 relative = (InvViewRotation * vec4(view.xyz / view.w, 0.0)).xyz;
    vec3 world = CameraMist.xyz + relative;
    float distance = length(relative);

    // Mist: thicker the further below the mist top and the further away, drifting with time.
    float below = clamp((CameraMist.w - world.y) / 3.0, 0.0, 1.0);
    float drift = noise(world.xz * 0.08 + vec2(seconds * 0.15, seconds * 0.07));
    float mist = below * clamp(distance / 48.0, 0.0, 1.0) * (0.55 + 0.45 * drift);
    vec3 color = mix(scene, MIST_COLOR, mist * 0.8);

    // Grade: split-tone shadows and highlights, a little desaturation, then a soft vignette.
    float luma = dot(color, vec3(0.2126, 0.7152, 0.0722));
    vec3 toned = mix(color, mix(SHADOW_TINT, HIGHLIGHT_TINT, luma) * (0.6 + luma), 0.35);
    toned = mix(vec3(luma), toned, 0.85);
    vec2 centered = texCoord - 0.5;
    toned *= 1.0 - dot(centered, centered) * 0.6;

    fragColor = vec4(mix(color, toned, strength), 1.0);
}
