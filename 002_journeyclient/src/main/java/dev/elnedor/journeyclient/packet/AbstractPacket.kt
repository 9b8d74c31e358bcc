package dev.elnedor.journeyclient.packet

import net.minecraft.class_2540
import net.minecraft.class_8710

/**
 * Base for custom payloads that write themselves into a buffer
 */
abstract class AbstractPacket : class_8710 {
    /**
     * Each subclass writes its own fields into the buffer the caller supplies.
     */
    abstract fun write(buffer: class_2540)
}
