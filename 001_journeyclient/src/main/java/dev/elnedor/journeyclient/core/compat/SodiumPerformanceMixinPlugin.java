/*
 * Decides, per target class, whether a Sodium performance mixin may apply. It maps the target to a
 * module name and requires Sodium to be present. It also requires that module's system property
 * not to turn it off, and Sodium's version to match one exact string. The decision is logged once
 * per mixin, except for the pose accessor.
 */
package dev.elnedor.journeyclient.core.compat;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

import org.objectweb.asm.tree.ClassNode;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/** Applies Sodium hot-path replacements only on the exact validated Sodium version. A module may
 *  be disabled with journeyclient.performance.<module>=false. */
public final class SodiumPerformanceMixinPlugin implements IMixinConfigPlugin {
    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // PoseStack$Pose shares the encodeBakedQuads module with the model encoder, so one
        // property turns both off. Any other target maps to null and is rejected.
        String module = switch (targetClassName) {
            case "net.caffeinemc.mods.sodium.client.render.vertex.serializers.VertexSerializerRegistryImpl" -> "cacheVertexSerializers";
            case "net.caffeinemc.mods.sodium.client.render.immediate.model.BakedModelEncoder",
                 "com.mojang.blaze3d.vertex.PoseStack$Pose" -> "encodeBakedQuads";
            default -> null;
        };
        if (module == null) return false;
        Optional<ModContainer> sodium = FabricLoader.getInstance().getModContainer("sodium");
        if (sodium.isEmpty()) return false;

        // The property defaults to "true". parseBoolean treats anything other than a
        // case-insensitive "true" as false, so "0" or "off" also disables the module.
        if (!Boolean.parseBoolean(System.getProperty("journeyclient.performance." + module, "true"))) return false;
        String version = sodium.get().getMetadata().getVersion().getFriendlyString();
        // This is a plain string comparison on the friendly version, so any other version or build
        // suffix fails the check.
        boolean exactlyTestedVersion = version.equals("0.9.2+mc26.3");
        // The accessor shares its module with another mixin; skip its duplicate log line.
        if (!mixinClassName.endsWith(".PoseNormalAccessor")) {
            LoggerFactory.getLogger("journey-client").info("Journey Client {}: {} (Sodium {})",
                    module, exactlyTestedVersion ? "enabled" : "inactive for unvalidated version", version);
        }
        // On an unmatched version the mixin is skipped but the inactive state is still logged.
        return exactlyTestedVersion;
    }

    @Override public void onLoad(String mixinPackage) {}
    @Override public String getRefMapperConfig() { return null; }
    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
    @Override public List<String> getMixins() { return null; }
    @Override public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
    @Override public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
