/*
 * Lets one mixin apply only to JEI's vanilla recipe loader class, and only when both the jei and
 * jeitagfix mods are loaded. Before the mixin is applied, preApply rewrites the raw bytecode of
 * the static loadVanillaRecipeRegistry method so that slot 0 is never written by the method body.
 * Every slot 0 load and store in the body is moved to a fresh local, and that local is seeded from
 * slot 0 at method entry. Anything that reads slot 0 later in the method then still sees the
 * caller's argument. A log line is written only when the rewrite actually happened.
 */
package dev.elnedor.journeyclient.core.compat;

import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LocalVariableNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/** When JEI and JEI Tag Fix are both loaded, keeps the registry argument of JEI's static
 *  loadVanillaRecipeRegistry in slot 0 even if the method body overwrites that slot. */
public final class JeiTagFixMixinPlugin implements IMixinConfigPlugin {
        /**
         * Binary name with dots, compared against the target class names Mixin passes to both
         * hooks.
         */
        private static final String LOADER = "mezz.jei.common.recipes.VanillaClientRecipeLoader";
        /**
         * A single RegistryAccess parameter returning a RecipeMap; because the method is static,
         * that parameter occupies local slot 0.
         */
        private static final String LOAD_DESCRIPTOR =
                        "(Lnet/minecraft/core/RegistryAccess;)Lnet/minecraft/world/item/crafting/RecipeMap;";

        @Override
        public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
                // Returns true for this one target class only, and only when both mod ids are
                // present.
                FabricLoader loader = FabricLoader.getInstance();
                return LOADER.equals(targetClassName) && loader.isModLoaded("jei")
                                && loader.isModLoaded("jeitagfix");
        }

        @Override
        public void preApply(String targetClassName, ClassNode targetClass,
                        String mixinClassName, IMixinInfo mixinInfo) {
                // Nothing is logged for other classes or when no matching method needed rewriting.
                if (!LOADER.equals(targetClassName) || !preserveRegistryArgument(targetClass)) return;
                LoggerFactory.getLogger("journey-client")
                                .info("Applied JEI Tag Fix registry argument compatibility patch");
        }

        static boolean preserveRegistryArgument(ClassNode targetClass) {
                for (MethodNode method : targetClass.methods) {
                        // In a static method slot 0 is the first parameter rather than this.
                        if (!method.name.equals("loadVanillaRecipeRegistry")
                                        || !method.desc.equals(LOAD_DESCRIPTOR)
                                        || (method.access & Opcodes.ACC_STATIC) == 0) continue;

                        // The method is left untouched unless some ASTORE writes slot 0, because
                        // only then can the argument be lost.
                        boolean reusesArgument = false;
                        for (AbstractInsnNode instruction : method.instructions) {
                                if (instruction instanceof VarInsnNode variable && variable.var == 0
                                                && variable.getOpcode() == Opcodes.ASTORE) {
                                        reusesArgument = true;
                                }
                        }
                        // Returning here is final, since a class can hold only one method with
                        // this name and descriptor.
                        if (!reusesArgument) return false;

                        // Move every slot 0 reference to a new slot, then copy the real argument into that
                        // slot at method entry so slot 0 keeps the original argument.
                        int workingSlot = method.maxLocals++;
                        // workingSlot is the old maxLocals, so it lies past every existing local,
                        // and a reference needs only one slot. Both loads and stores are moved, so
                        // the body keeps its own behaviour on the new slot.
                        for (AbstractInsnNode instruction : method.instructions) {
                                if (instruction instanceof VarInsnNode variable && variable.var == 0) {
                                        variable.var = workingSlot;
                                }
                        }
                        // The debug variable table may be null when the class has no local
                        // variable info; where present, its slot 0 entries follow the move so
                        // names still match the values.
                        if (method.localVariables != null) {
                                for (LocalVariableNode local : method.localVariables) {
                                        if (local.index == 0) local.index = workingSlot;
                                }
                        }
                        // Inserted at the head of the list, this pair runs before any moved
                        // instruction, so the first read of workingSlot sees the argument.
                        InsnList copy = new InsnList();
                        copy.add(new VarInsnNode(Opcodes.ALOAD, 0));
                        copy.add(new VarInsnNode(Opcodes.ASTORE, workingSlot));
                        method.instructions.insert(copy);
                        return true;
                }
                return false;
        }

        @Override
        public void onLoad(String mixinPackage) {}

        @Override
        public String getRefMapperConfig() {
                // Null means no refmap is declared by this plugin.
                return null;
        }

        @Override
        public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}

        @Override
        public List<String> getMixins() {
                // Null adds no mixins beyond those listed in the mixin config.
                return null;
        }

        @Override
        public void postApply(String targetClassName, ClassNode targetClass,
                        String mixinClassName, IMixinInfo mixinInfo) {}
}
