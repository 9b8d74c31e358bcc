/* Stand-in for Fabric Loader's entrypoint declaration: one `entrypoints` entry of a fabric.mod.json. */
package net.fabricmc.loader.impl.metadata;

/** {@code adapter} is {@code default} or {@code kotlin}; {@code value} is a class, {@code Class::field} or {@code Class::method}. */
public record EntrypointMetadata(String adapter, String value) {
}
