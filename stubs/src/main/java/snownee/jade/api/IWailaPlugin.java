/* Stand-in for Jade's IWailaPlugin: a plugin found through the "jade" entrypoint. */
package snownee.jade.api;

public interface IWailaPlugin {
    default void register(IWailaCommonRegistration registration) {
    }

    default void registerClient(IWailaClientRegistration registration) {
    }
}
