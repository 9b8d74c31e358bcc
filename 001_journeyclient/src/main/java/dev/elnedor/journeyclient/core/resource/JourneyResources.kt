/*
 * Holds the mod's namespace constant, a shared logger and a helper that builds identifiers in that
 * namespace.
 */
package dev.elnedor.journeyclient.core.resource

import net.minecraft.resources.Identifier
import org.slf4j.Logger
import org.slf4j.LoggerFactory

const val NAMESPACE = "journeyclient"

val logger: Logger = LoggerFactory.getLogger("Journey Client")

fun journeyResource(path: String): Identifier = Identifier.fromNamespaceAndPath(NAMESPACE, path)
