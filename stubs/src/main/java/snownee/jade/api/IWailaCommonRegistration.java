/* Stand-in for Jade's IWailaCommonRegistration: server-side registration (nothing registered here). */
package snownee.jade.api;

public interface IWailaCommonRegistration {
}
