/*
 * Keeps one dynamic texture per canvas entity id, plus one shared blank texture built on first
 * use. of is called as each canvas is drawn. A blank canvas drops its entry and gets the shared
 * texture, and a size change replaces the entry. Pixels are recomposed and uploaded only when
 * pixelVersion differs from the stored version. release and clear hand registered textures back to
 * the texture manager; entries stay until one of them is called.
 */
package dev.elnedor.journeyclient.feature.painting.render

import com.mojang.blaze3d.platform.NativeImage

import dev.elnedor.journeyclient.feature.painting.PaintingContent
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasPixels
import dev.elnedor.journeyclient.feature.painting.entity.CanvasEntity

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap

import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.texture.DynamicTexture
import net.minecraft.resources.Identifier

/**
 * Dynamic textures mirroring each canvas's pixels, re-uploaded when the canvas's pixel version
 * changes. Blank canvases share one texture.
 */
object CanvasTextures {
	private val BLANK: Identifier = PaintingContent.id("dynamic/canvas_blank")

	/**
	 * clear leaves this flag set, so the blank texture stays registered for later calls.
	 */
	private var blankReady = false
	private val entries = Int2ObjectOpenHashMap<Entry>()
	private const val OPAQUE = 0xff000000.toInt()

	/** Texture for the canvas; a blank canvas uses the shared blank texture. */
	fun of(canvas: CanvasEntity): Identifier {
		if (canvas.isBlank()) {
			release(canvas.id)
			return blank()
		}

		val pixels = canvas.pixels
		var entry = entries.get(canvas.id)

		// A change in pixel size needs a new texture rather than an in-place update.
		if (entry != null && (entry.texture.pixels.width != pixels.width || entry.texture.pixels.height != pixels.height)) {
			release(canvas.id)
			entry = null
		}

		if (entry == null) {
			val id = PaintingContent.id("dynamic/canvas/${canvas.id}")
			val texture = DynamicTexture("Canvas ${canvas.id}", pixels.width, pixels.height, false)
			Minecraft.getInstance().textureManager.register(id, texture)
			// Starting one below pixelVersion forces the first upload; at Int.MIN_VALUE it wraps
			// to MAX_VALUE, which still differs.
			entry = Entry(id, texture, version = canvas.pixelVersion - 1).also { entries.put(canvas.id, it) }
		}

		if (entry.version != canvas.pixelVersion) {
			compose(pixels, entry.texture.pixels)
			entry.texture.upload()
			entry.version = canvas.pixelVersion
		}

		return entry.id
	}

	fun release(entityId: Int) {
		val entry = entries.remove(entityId) ?: return
		Minecraft.getInstance().textureManager.release(entry.id)
	}

	fun clear() {
		val textures = Minecraft.getInstance().textureManager
		for (entry in entries.values) {
			textures.release(entry.id)
		}
		entries.clear()
	}

	fun blank(): Identifier {
		if (!blankReady) {
			val size = CanvasPixels.PIXELS_PER_BLOCK
			val texture = DynamicTexture("Blank canvas", size, size, false)
			val image = texture.pixels
			for (y in 0..<size) {
				for (x in 0..<size) {
					image.setPixel(x, y, clothColor(x, y))
				}
			}
			texture.upload()
			Minecraft.getInstance().textureManager.register(BLANK, texture)
			blankReady = true
		}

		return BLANK
	}

	/**
	 * Copies the canvas pixels into the image. Fully transparent pixels show the cloth; all
	 * others are made opaque.
	 */
	fun compose(pixels: CanvasPixels, image: NativeImage) {
		var index = 0
		for (y in 0..<pixels.height) {
			for (x in 0..<pixels.width) {
				val argb = pixels.argb[index++]
				// Only the top byte is tested: 0x00FF0000 becomes cloth while 0x80FF0000 is
				// written as 0xFFFF0000. argb is read row-major.
				image.setPixel(x, y, if (argb ushr 24 == 0) clothColor(x, y) else argb or OPAQUE)
			}
		}
	}

	/** Cloth colour for a pixel: a faint two-tone weave with scattered grain. */
	fun clothColor(x: Int, y: Int): Int {
		// For x 0, y 0 the weave adds 0 and the grain -7, giving RGB 235, 226, 209; for x 1, y 0
		// the weave is -5 and the grain 0.
		val weave = if (((x + y) and 1) == 0) 0 else -5
		val grain = if ((x * 7 + y * 13) % 11 == 0) -7 else 0
		val shade = weave + grain
		return OPAQUE or ((242 + shade) shl 16) or ((233 + shade) shl 8) or (216 + shade)
	}

	private class Entry(val id: Identifier, val texture: DynamicTexture, var version: Int)
}
