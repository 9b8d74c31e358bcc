/* Stand-in for the JEI Tag Fix mod: what its mixin into JEI's vanilla recipe loader read from the method's
   registry argument (slot 0) at the end of the method, where the real mod fixes recipe tags with it. */
package jeitagfix;

import net.minecraft.core.RegistryAccess;

public final class JeiTagFix {
    /** The registry argument the last load left in slot 0 when it returned. */
    public static volatile RegistryAccess registryAccess;

    private JeiTagFix() {}
}
