/*
 * Test support: runs tests the way the stand-in launcher runs the mod.
 */
package dev.elnedor.journeyclient

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.nio.file.Path
import java.nio.file.Paths
import net.fabricmc.loader.impl.launch.Launcher
import net.minecraft.client.Minecraft
import net.minecraft.client.main.Main
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.extension.ExtensionContext
import org.junit.jupiter.api.extension.InvocationInterceptor
import org.junit.jupiter.api.extension.ReflectiveInvocationContext

/**
 * Runs each test method inside the launcher's transforming class loader: the mixins are applied, the
 * entrypoints have run and a world is open (see [World]). The test class is loaded again there, so
 * every game and mod class it names is the transformed one.
 */
class InGame : InvocationInterceptor {
    private companion object {
        var booted = false
    }

    override fun interceptTestMethod(
        invocation: InvocationInterceptor.Invocation<Void>,
        invocationContext: ReflectiveInvocationContext<Method>,
        extensionContext: ExtensionContext,
    ) {
        invocation.skip()
        // A fresh game folder before the launcher boots, so what the mod writes at start (its config) stays.
        if (!booted) World.gameDir.toFile().deleteRecursively()
        booted = true
        Launcher.launch(World::class.java.name, emptyArray())
        val loader = Launcher.getGameClassLoader()
        val type = Class.forName(invocationContext.executable.declaringClass.name, true, loader)
        val method = type.getDeclaredMethod(invocationContext.executable.name)
        method.isAccessible = true
        try {
            method.invoke(type.getDeclaredConstructor().newInstance())
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
    }
}

/** The world every test in a JVM shares: opened once, in a fresh game folder, as the game main opens it. */
object World {
    private var session: Main.Session? = null

    val minecraft: Minecraft get() = session!!.minecraft()
    val server: MinecraftServer get() = session!!.server()

    @JvmStatic
    fun main(args: Array<String>) {
        if (session == null) session = Main.open(gameDir)
    }

    /** Ticks the server and then the client, [count] times, as the game main does between commands. */
    fun tick(count: Int = 1) = repeat(count) {
        server.tick()
        minecraft.tick()
    }

    /** The game folder the launcher was given, as the game main reads it. */
    val gameDir: Path get() = Paths.get(System.getProperty("journeyclient.gameDir", "run"))
}
