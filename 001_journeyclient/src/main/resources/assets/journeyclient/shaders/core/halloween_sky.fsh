#version 150

// Halloween sky: a teal-to-black gradient with a large moon and its glow, drawn as one
// fullscreen triangle. SkyInfo matches the 128-byte std140 block HalloweenSky fills.

uniform sampler2D Moon;
uniform sampler2D Glow;

layout(std140) uniform SkyInfo {
    mat4 InvProjection;
    mat4 InvViewRotation;
};

in vec2 texCoord;

out vec4 fragColor;

const vec3 HORIZON = vec3(0.090, 0.451, 0.494);
const vec3 ZENITH = vec3(0.010, 0.035, 0.050);
const vec3 MOON_DIR = vec3(-0.42, 0.55, -0.72);
const float MOON_SIZE = 0.09;
const float GLOW_SIZE = 0.30;

// Samples a texture on a disc around the moon direction; outside the square it gives nothing.
vec4 aroundMoon(sampler2D tex, vec3 dir, vec3 moon, float size) {
    vec3 right = normalize(cross(moon, vec3(0.0, 1.0, 0.0)));
    vec3 up = cross(right, moon);
    float facing = dot(dir, moon);
    if (facing <= 0.0) return vec4(0.0);
    vec2 uv = vec2(dot(dir, right), dot(dir, up)) / (facing * size) * 0.5 + 0.5;
    if (any(lessThan(uv, vec2(0.0))) || any(greaterThan(uv, vec2(1.0)))) return vec4(0.0);
    return texture(tex, uv);
}

void main() {
    // Rebuild the world-space view direction of this pixel from the inverse matrices.
    vec4 view = InvProjection * vec4(texCoord * 2.0 - 1.0, 1.0, 1.0);
    vec3 dir = normalize((InvViewRotation * vec4(view.xyz / view.w, 0.0)).xyz);

    float height = clamp(dir.y, 0.0, 1.0);
    vec3 color = mix(HORIZON, ZENITH, pow(height, 0.55));

    vec3 moon = normalize(MOON_DIR);
    vec4 glow = aroundMoon(Glow, dir, moon, GLOW_SIZE);
    color += glow.rgb * glow.a * 0.35;
    vec4 disc = aroundMoon(Moon, dir, moon, MOON_SIZE);
    color = mix(color, disc.rgb, disc.a);

    fragColor = vec4(color, 1.0);
}
