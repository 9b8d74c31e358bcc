/*
 * Holds the shared namespace and logger, plus a helper that builds identifiers under that
 * namespace.
 */
package dev.elnedor.journeyclient.utils

import net.minecraft.class_2960
import org.slf4j.Logger
import org.slf4j.LoggerFactory

const val NAMESPACE = "journeyclient"

val logger: Logger = LoggerFactory.getLogger("Journey Client")

fun journeyResource(path: String): class_2960 {
    return class_2960.method_60655(
        NAMESPACE,
        path
    )
}
