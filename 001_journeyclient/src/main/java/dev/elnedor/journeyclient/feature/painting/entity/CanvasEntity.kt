/*
 * Hangs a resizable pixel canvas on a wall. Its size, glow and waxed bits, signature and
 * generation live in synched entity data, so they reach clients automatically; the pixels travel
 * separately, in a custom packet sent when a player starts seeing the canvas. Any size change, on
 * either side, reaches onSyncedDataUpdated, which refits the pixel buffer and the bounding box.
 * Every pixel change goes through markPixelsChanged, whose pixelVersion counter invalidates the
 * encoded bytes, the blank check and the last pick. Taking the canvas down or picking it turns it
 * into an item through the gallery and itemShowing.
 */
package dev.elnedor.journeyclient.feature.painting.entity

import com.mojang.serialization.Codec
import dev.elnedor.journeyclient.feature.painting.PaintingContent
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasArt
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasGeometry
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasHistory
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasPatch
import dev.elnedor.journeyclient.feature.painting.canvas.CanvasPixels
import dev.elnedor.journeyclient.feature.painting.canvas.PictureId
import dev.elnedor.journeyclient.feature.painting.canvas.WallRect
import dev.elnedor.journeyclient.feature.painting.network.ClientboundCanvasData
import dev.elnedor.journeyclient.feature.painting.server.CanvasGallery
import dev.elnedor.journeyclient.feature.painting.server.CanvasInteractions
import dev.elnedor.journeyclient.feature.painting.server.PaintingPermissions
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.component.DataComponents
import net.minecraft.network.chat.Component
import net.minecraft.network.protocol.Packet
import net.minecraft.network.protocol.game.ClientGamePacketListener
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerEntity
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.decoration.HangingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.level.gamerules.GameRules
import net.minecraft.world.level.storage.ValueInput
import net.minecraft.world.level.storage.ValueOutput
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3
import org.slf4j.LoggerFactory
import java.nio.ByteBuffer

/**
 * A canvas hung on a wall: its pixels, its size in blocks and its artist's signature, kept on
 * vanilla's `HangingEntity` so that breaking it drops the item and it survives in a world save.
 */
class CanvasEntity(type: EntityType<out CanvasEntity>, level: Level) : HangingEntity(type, level) {
    /**
     * The picture, full width × height, mutated in place. Replaced only when the canvas is
     * resized.
     */
    var pixels: CanvasPixels = CanvasPixels.ofBlocks(1, 1)
        private set

    /**
     * Bumped whenever [pixels] changes, so caches can tell a changed picture from an unchanged
     * one: pixels are edited in place, so their reference alone does not say.
     */
    var pixelVersion = 0
        private set

    /** Who did what to this canvas. */
    var history: CanvasHistory = CanvasHistory.EMPTY

    /**
     * The gallery picture this canvas wears when it is taken down — `null` while it has nothing to
     * wear.
     */
    var picture: PictureId? = null
        /**
         * Assigned only by loadArt, readAdditionalSaveData and the locked branch of getPickResult;
         * takenDown reads it but leaves it as it was.
         */
        private set

    /** What [getPickResult] kept last, so an unchanged canvas is not kept twice over. */
    private var picked: CanvasGallery.Picture? = null

    /** The [pixelVersion] [picked] was kept at; a stale one is not reused. */
    private var pickedVersion = -1

    /** [pixels] in wire format, cached per [pixelVersion]. */
    private var encoded: ByteArray? = null

    /** [isBlank], cached per [pixelVersion]. */
    private var blank = true
    /**
     * Starting at -1 while pixelVersion starts at 0 makes the first isBlank call compute the
     * answer; pickedVersion starts at -1 for the same reason.
     */
    private var blankVersion = -1

    /**
     * pos is set before resize because resize recomputes the bounding box from pos; setDirection
     * comes last so the box is placed for the real facing.
     */
    constructor(level: Level, pos: BlockPos, direction: Direction, widthBlocks: Int, heightBlocks: Int) :
        this(PaintingContent.CANVAS_ENTITY, level) {
        this.pos = pos
        resize(widthBlocks, heightBlocks)
        setDirection(direction)
    }

    /**
     * The artist's signature, or `null` if unsigned. A signed canvas is [locked] — see
     * [CanvasArt.Signature].
     */
    var signature: CanvasArt.Signature?
        get() {
            // An empty title reads as unsigned even if an author string is stored.
            val title = entityData.get(DATA_TITLE)
            if (title.isEmpty()) return null
            // The generation sits in bits 2–3 of the flags byte: flags 0b1101 has glow set, waxed
            // clear and generation (13 shr 2) and 3 = 3.
            return CanvasArt.Signature(
                title,
                entityData.get(DATA_AUTHOR),
                (entityData.get(DATA_FLAGS).toInt() shr GENERATION_SHIFT) and GENERATION_MASK,
            )
        }
        set(value) {
            // Clearing the signature writes empty strings and generation 0, which the getter then
            // reads back as null.
            entityData.set(DATA_TITLE, value?.title ?: "")
            entityData.set(DATA_AUTHOR, value?.author ?: "")
            // The inverted mask 0b11110011 clears only the generation bits, so the glow and waxed
            // bits survive a signature change.
            val flags = entityData.get(DATA_FLAGS).toInt() and (GENERATION_MASK shl GENERATION_SHIFT).inv()
            entityData.set(
                DATA_FLAGS,
                (flags or ((value?.generation ?: 0).coerceIn(0, GENERATION_MASK) shl GENERATION_SHIFT)).toByte(),
            )
        }

    /** Width in blocks — what a player sees. The pixels are 16× this. */
    val widthBlocks: Int
        get() = (entityData.get(DATA_SIZE) and 0xFF).coerceIn(1, CanvasPixels.MAX_SIDE_BLOCKS)

    /**
     * Height is the second byte of DATA_SIZE: 0x0302 is 2 wide and 3 high. A stored 0 reads as 1,
     * and nothing can read above 16.
     */
    val heightBlocks: Int
        get() = ((entityData.get(DATA_SIZE) ushr 8) and 0xFF).coerceIn(1, CanvasPixels.MAX_SIDE_BLOCKS)

    /** Whether this canvas is lit from within; see [CanvasArt.glow]. */
    var glowInk: Boolean
        get() = entityData.get(DATA_FLAGS).toInt() and FLAG_GLOW != 0
        set(value) = setFlag(FLAG_GLOW, value)

    /** Whether its paint is fixed; see [CanvasArt.waxed]. */
    var waxed: Boolean
        get() = entityData.get(DATA_FLAGS).toInt() and FLAG_WAXED != 0
        set(value) = setFlag(FLAG_WAXED, value)

    /**
     * Whether it cannot be painted, whoever is doing it: signed art ([signature]) or waxed paint
     * ([waxed]).
     */
    val locked: Boolean
        get() = waxed || signature != null

    /**
     * Changes one bit and leaves the other flags and the generation bits as they were; the byte
     * cast keeps only the low eight bits.
     */
    private fun setFlag(flag: Int, value: Boolean) {
        val flags = entityData.get(DATA_FLAGS).toInt()
        entityData.set(DATA_FLAGS, (if (value) flags or flag else flags and flag.inv()).toByte())
    }

    /** Stamps [action] against [player] — the one place that builds a [CanvasHistory] entry. */
    fun record(player: ServerPlayer, action: CanvasHistory.Action) {
        // The entry is stamped with the wall-clock time in milliseconds and with the player's
        // scoreboard name as well as their UUID.
        history = history.record(player.uuid, player.scoreboardName, action, System.currentTimeMillis())
    }

    override fun defineSynchedData(entityData: SynchedEntityData.Builder) {
        super.defineSynchedData(entityData)
        // The default size packs to 0x0101, a single block.
        entityData.define(DATA_SIZE, packSize(1, 1))
        entityData.define(DATA_FLAGS, 0.toByte())
        // An empty title means no signature: synched data has no nullable string serialiser.
        entityData.define(DATA_TITLE, "")
        entityData.define(DATA_AUTHOR, "")
    }

    /** Keeps [pixels] in step with [DATA_SIZE]: by the size the entity has, not the one it had. */
    override fun onSyncedDataUpdated(accessor: EntityDataAccessor<*>) {
        super.onSyncedDataUpdated(accessor)
        if (DATA_SIZE == accessor) {
            fitPixelsToSize()
            // The box was cut from the old footprint, and nothing else recomputes it.
            recalculateBoundingBox()
        }
    }

    /**
     * Out-of-range sizes are clamped: resize(20, 0) stores 16×1. The listener may already have
     * refitted the buffer; the second fitPixelsToSize then does nothing, because the sizes match.
     */
    private fun resize(widthBlocks: Int, heightBlocks: Int) {
        entityData.set(
            DATA_SIZE,
            packSize(widthBlocks.coerceIn(1, CanvasPixels.MAX_SIDE_BLOCKS),
                heightBlocks.coerceIn(1, CanvasPixels.MAX_SIDE_BLOCKS))
        )
        fitPixelsToSize()
        recalculateBoundingBox()
    }

    /**
     * One block is 16 pixels, so a 2×3 canvas needs a 32×48 buffer.
     */
    private fun fitPixelsToSize() {
        val width = widthBlocks * CanvasPixels.PIXELS_PER_BLOCK
        val height = heightBlocks * CanvasPixels.PIXELS_PER_BLOCK
        if (pixels.width != width || pixels.height != height) {
            // A new size gets a new, blank buffer.
            pixels = CanvasPixels(width, height)
            markPixelsChanged()
        }
    }

    /**
     * Replaces the picture wholesale, keeping its size; returns `false` and changes nothing if
     * [newPixels] is a different size.
     */
    fun setPixels(newPixels: CanvasPixels): Boolean {
        // The buffer is adopted by reference, not copied, so the caller must not keep editing
        // newPixels afterwards.
        if (newPixels.width != pixels.width || newPixels.height != pixels.height) return false
        pixels = newPixels
        markPixelsChanged()
        return true
    }

    /** Applies [patch] to the pixels; returns `false` if it did not apply. */
    fun applyPatch(patch: CanvasPatch): Boolean {
        // The version is bumped only when the patch reports that it applied, so a rejected patch
        // leaves every cache valid.
        if (!patch.applyTo(pixels)) return false
        markPixelsChanged()
        return true
    }

    /** Invalidates everything cached per [pixelVersion]. */
    fun markPixelsChanged() {
        // Only the encoded bytes are cleared here; the blank flag and the picked picture compare
        // their own version against this counter.
        pixelVersion++
        encoded = null
    }

    /** Whether there is no picture to break, drop, or save. */
    fun isBlank(): Boolean {
        // Scans the pixels at most once per version.
        if (blankVersion != pixelVersion) {
            blank = pixels.isBlank
            blankVersion = pixelVersion
        }
        return blank
    }

    /** The picture in wire format, cached until the pixels next change. */
    fun encodedPixels(): ByteArray = encoded ?: pixels.encode().also { encoded = it }

    /** The canvas's place on its wall, in world coordinates. */
    fun wallRect(): WallRect {
        // A canvas facing north or south hangs on a wall fixed in z and runs along x. For one
        // facing north at (10, 64, 5), horizontal is 5 and along is 10.
        val alongX = direction.axis == Direction.Axis.Z
        val horizontal = if (alongX) pos.z else pos.x
        val along = if (alongX) pos.x else pos.z
        return CanvasGeometry.wallRect(
            horizontal, along, pos.y, widthBlocks, heightBlocks, viewRightSign(direction)
        )
    }

    /** The blocks this canvas covers on its wall. */
    fun coveredBlocks(): List<BlockPos> {
        // Finds the lowest cell along the wall and the lowest row, then walks the grid row by row
        // from there. A 2×2 canvas gives four positions, all in the wall's plane.
        val alongX = direction.axis == Direction.Axis.Z
        val minHorizontal = CanvasGeometry.minCell(if (alongX) pos.x else pos.z, widthBlocks, viewRightSign(direction) > 0)
        val minY = CanvasGeometry.minCell(pos.y, heightBlocks, true)
        return buildList(widthBlocks * heightBlocks) {
            for (dy in 0 until heightBlocks) for (dh in 0 until widthBlocks) {
                add(if (alongX) BlockPos(minHorizontal + dh, minY + dy, pos.z)
                else BlockPos(pos.x, minY + dy, minHorizontal + dh))
            }
        }
    }

    /**
     * Puts [art] onto this canvas, `painted` as its pixels; `null` leaves whatever is there.
     */
    fun loadArt(art: CanvasArt, painted: CanvasPixels?) {
        // Resizing first means painted is checked against the art's size. A painted buffer of
        // another size is silently ignored by setPixels. With painted null, the old pixels survive
        // only if the size did not change.
        resize(art.width, art.height)
        if (painted != null) setPixels(painted)
        picture = art.picture
        glowInk = art.glow
        waxed = art.waxed
        signature = art.signature
    }

    /**
     * The item equivalent of this canvas, wearing [picture] at [revision] (0 when there is no
     * picture).
     */
    private fun itemShowing(picture: PictureId?, revision: Int): ItemStack {
        // A plain canvas item with no art component, so blank 1×1 canvases stack with fresh ones.
        val stack = ItemStack(PaintingContent.CANVAS)
        // A 1×1 blank canvas needs no art and stacks; anything else carries its size and state.
        if (widthBlocks != 1 || heightBlocks != 1
            || picture != null || glowInk || locked) {
            stack.set(
                PaintingContent.CANVAS_ART,
                CanvasArt(widthBlocks, heightBlocks, picture, glowInk, waxed, signature, revision)
            )
            // Omitted when empty.
            if (!history.isEmpty) stack.set(PaintingContent.CANVAS_HISTORY, history)
        }
        // The entity's custom name is carried onto the item.
        stack.set(DataComponents.CUSTOM_NAME, customName)
        return stack
    }

    /**
     * The item this canvas becomes when it is taken down.
     *
     * A blank canvas drops blank. A picture is kept in the gallery in exchange for the item
     * carrying its id; with no gallery to keep it in, the item comes back blank.
     */
    private fun takenDown(): ItemStack {
        val gallery = CanvasGallery.current
        val shown = picture
        // The blank check comes before the gallery check, so a blank canvas drops a blank item
        // even with no gallery.
        if (isBlank()) {
            // A blank canvas keeps no picture: forget the one it wore.
            if (shown != null) gallery?.forget(shown)
            return itemShowing(null, 0)
        }
        if (gallery == null) {
            LOGGER.error("No gallery to keep the picture of the canvas at {} in; its item will be blank", pos)
            return itemShowing(null, 0)
        }
        // The picture it wore is passed along, and the gallery returns the id and revision that go
        // on the item.
        val stored = gallery.keep(shown, pixels, encodedPixels(), locked)
        return itemShowing(stored.id, stored.revision)
    }

    override fun addAdditionalSaveData(output: ValueOutput) {
        // Facing is written before the superclass data and read back before it in
        // readAdditionalSaveData.
        output.store("facing", Direction.CODEC, direction)
        super.addAdditionalSaveData(output)
        output.putInt("width", widthBlocks)
        output.putInt("height", heightBlocks)
        val bytes = encodedPixels()
        // Pixels are saved only when the encoding has bytes; glow and waxed only when true;
        // history only when non-empty.
        if (bytes.isNotEmpty()) output.store("pixels", Codec.BYTE_BUFFER, ByteBuffer.wrap(bytes))
        if (glowInk) output.putBoolean("glow", true)
        if (waxed) output.putBoolean("waxed", true)
        output.storeNullable("signature", CanvasArt.Signature.CODEC, signature)
        if (!history.isEmpty) output.store("history", CanvasHistory.CODEC, history)
        picture?.let { output.putString("picture", it.toString()) }
    }

    override fun readAdditionalSaveData(input: ValueInput) {
        // A missing or vertical facing falls back to south, since the canvas only hangs on walls.
        val facing = input.read("facing", Direction.CODEC)
            .filter { it.axis.isHorizontal }
            .orElse(Direction.SOUTH)
        super.readAdditionalSaveData(input)
        // The size is restored before the pixels so the decode below works at the saved size.
        resize(input.getIntOr("width", 1),
            input.getIntOr("height", 1))
        input.read("pixels", Codec.BYTE_BUFFER).ifPresent { buffer ->
            val bytes = ByteArray(buffer.remaining())
            // duplicate() gives a separate position, so copying out the bytes does not move the
            // buffer's own position.
            buffer.duplicate().get(bytes)
            // Decoded at the canvas's own size; corrupt data leaves it blank.
            val decoded = CanvasPixels.decode(pixels.width, pixels.height, bytes)
            if (decoded == null) LOGGER.error("Canvas at {} has corrupt pixel data; loading it blank", pos)
            else setPixels(decoded)
        }
        glowInk = input.getBooleanOr("glow", false)
        waxed = input.getBooleanOr("waxed", false)
        signature = input.read("signature", CanvasArt.Signature.CODEC).orElse(null)
        history = input.read("history", CanvasHistory.CODEC).orElse(CanvasHistory.EMPTY)
        picture = PictureId.parse(input.getStringOr("picture", ""))
        // Facing is applied last so the bounding box is computed with the loaded size.
        setDirection(facing)
    }

    /**
     * A plate [DEPTH] thick covering the canvas's whole size, centred on the wall like vanilla's
     * paintings.
     */
    override fun calculateBoundingBox(pos: BlockPos, direction: Direction): AABB {
        val width = widthBlocks
        val height = heightBlocks
        // Moving back 0.46875 from the block centre puts the plate's back face on the wall: 0.5 −
        // DEPTH/2 = 0.5 − 0.03125. Even sizes then shift half a block sideways and up.
        val center = Vec3.atCenterOf(pos)
            .relative(direction, -0.46875)
            .relative(direction.counterClockWise, centreOffset(width))
            .relative(Direction.UP, centreOffset(height))
        // The thin side follows the facing axis: a canvas facing east is DEPTH in x and its width
        // in z.
        val axis = direction.axis
        return AABB.ofSize(
            center,
            if (axis == Direction.Axis.X) DEPTH else width.toDouble(),
            height.toDouble(),
            if (axis == Direction.Axis.Z) DEPTH else width.toDouble(),
        )
    }

    /** Painting tools act on the canvas; anything else is handled as vanilla would. */
    override fun interact(player: Player, hand: InteractionHand, location: Vec3): InteractionResult {
        val held = player.getItemInHand(hand)
        // Non-tools fall through to vanilla, so ordinary right-clicks behave as on any hanging
        // entity.
        if (!CanvasInteractions.isTool(held)) return super.interact(player, hand, location)
        if (held.`is`(PaintingContent.JOINING_ITEM)) {
            // The join gesture runs on the client only.
            if (level().isClientSide) CanvasInteractions.clientJoinGesture?.invoke(this)
            return InteractionResult.SUCCESS
        }
        // The server decides; the client only swings.
        if (player is ServerPlayer) CanvasInteractions.use(player, this, held, hand)
        return InteractionResult.SUCCESS
    }

    /**
     * A player without permission to break this canvas does not damage it at all; see
     * `PaintingPermissions.canBreak`.
     */
    override fun hurtServer(level: ServerLevel, source: DamageSource, damage: Float): Boolean {
        val player = source.entity
        // Damage from non-players, or from players without a ServerPlayer entity, always goes
        // through to vanilla.
        if (player is ServerPlayer && !PaintingPermissions.canBreak(player, this)) {
            // The refusal is shown in the action bar, and returning false means the canvas takes
            // no damage.
            player.sendOverlayMessage(Component.translatable("journeyclient.painting.no_break_permission"))
            return false
        }
        return super.hurtServer(level, source, damage)
    }

    /**
     * Breaking takes the *picture*: what was painted here comes down carrying its size and
     * pixels, not as bare paint.
     */
    override fun dropItem(level: ServerLevel, causedBy: Entity?) {
        playSound(SoundEvents.PAINTING_BREAK, 1.0f, 1.0f)
        // Only canvases with a picture, a lock or earlier history get a TOOK_DOWN entry; a fresh
        // blank one is not logged. Recording happens before takenDown, so the new entry rides on
        // the dropped item.
        if (causedBy is ServerPlayer && (!isBlank() || locked || !history.isEmpty)) {
            record(causedBy, CanvasHistory.Action.TOOK_DOWN)
        }
        val item = takenDown()
        // An item carrying canvas state always drops, whatever the drop rule or the breaker's mode.
        if (item.has(PaintingContent.CANVAS_ART)) {
            // A drop carrying art is never suppressed, not even by the entity-drops rule or a
            // creative breaker.
            spawnAtLocation(level, item)
            return
        }
        // Only the plain item from a blank, unlocked 1×1 canvas reaches these checks.
        if (!level.gameRules.get(GameRules.ENTITY_DROPS)) return
        if (causedBy is Player && causedBy.hasInfiniteMaterials()) return
        spawnAtLocation(level, item)
    }

    /** Sends the pixels to a player who starts seeing the canvas. */
    override fun startSeenByPlayer(player: ServerPlayer) {
        super.startSeenByPlayer(player)
        // Nothing to send for a blank canvas, or to a client without the channel.
        if (!isBlank() && ServerPlayNetworking.canSend(player, ClientboundCanvasData.id)) {
            ServerPlayNetworking.send(
                player,
                ClientboundCanvasData(id, pixels.width, pixels.height, encodedPixels())
            )
        }
    }

    override fun playPlacementSound() = playSound(SoundEvents.PAINTING_PLACE, 1.0f, 1.0f)

    /** Moves straight to the new position rather than interpolating towards it. */
    override fun snapTo(x: Double, y: Double, z: Double, yRot: Float, xRot: Float) = setPos(x, y, z)

    /** Tracks from the corner of the reference block. */
    override fun trackingPosition(): Vec3 = Vec3.atLowerCornerOf(pos)

    /**
     * The spawn packet's data field carries the facing as its 3D data value, and the block
     * position is sent as well.
     */
    override fun getAddEntityPacket(serverEntity: ServerEntity): Packet<ClientGamePacketListener> =
        ClientboundAddEntityPacket(this, direction.get3DDataValue(), pos)

    override fun recreateFromPacket(packet: ClientboundAddEntityPacket) {
        // Facing must be set after the base spawn handling, or the box would be built for the
        // default direction.
        super.recreateFromPacket(packet)
        // The spawn packet's data is the facing written by getAddEntityPacket.
        setDirection(Direction.from3DDataValue(packet.data))
    }

    /**
     * Middle-click. A blank canvas picks as a blank item. On the client the item names the local
     * picture; on the server the picture is kept in the gallery only for a creative player close
     * enough to the canvas.
     */
    override fun getPickResult(): ItemStack {
        val level = level()
        // Blank canvases never touch the gallery when picked.
        if (isBlank()) return itemShowing(null, 0)
        if (level.isClientSide) {
            // The client names the picture by entity id, with pixelVersion as the revision, so
            // each change gives the item a new revision.
            val shown = PictureId.local(id)
            CanvasInteractions.clientPictureSeen?.invoke(shown, pixelVersion, pixels)
            return itemShowing(shown, pixelVersion)
        }
        val gallery = CanvasGallery.current
        // getPickResult has no player argument, so this checks whether any creative player in the
        // level is within reach. Otherwise the pick yields a blank item.
        if (gallery != null && level.players().any { it.hasInfiniteMaterials() && it.isWithinEntityInteractionRange(this, EXCHANGE_REACH) }) {
            // A locked canvas always keeps its picture and adopts the returned id. An unlocked one
            // reuses the last kept picture while the pixels are unchanged, and stays unbound to
            // it.
            val kept = if (locked) gallery.keep(picture, pixels, encodedPixels(), true).also { picture = it.id }
                else {
                    // Same canvas unchanged since the last pick: the same picture, not a new revision.
                    val cached = picked?.takeIf { pickedVersion == pixelVersion }
                    (cached ?: gallery.keep(null, pixels, encodedPixels(), false).also {
                        picked = it
                        pickedVersion = pixelVersion
                    })
                }
            return itemShowing(kept.id, kept.revision)
        }
        return itemShowing(null, 0)
    }

    /** The signature's title, if there is a non-blank one; otherwise the default name. */
    override fun getTypeName(): Component =
        signature?.title?.takeIf { it.isNotBlank() }?.let(Component::literal) ?: super.getTypeName()

    companion object {
        // Width takes the low byte and height the next one: packSize(2, 3) is 0x0302, and
        // packSize(1, 1) is 257.
        private fun packSize(widthBlocks: Int, heightBlocks: Int): Int = widthBlocks or (heightBlocks shl 8)

        /** How close a creative player must be for a pick to keep the picture. See [getPickResult]. */
        private const val EXCHANGE_REACH = 3.0

        private val DATA_SIZE: EntityDataAccessor<Int> =
            SynchedEntityData.defineId(CanvasEntity::class.java, EntityDataSerializers.INT)
        private val DATA_FLAGS: EntityDataAccessor<Byte> =
            SynchedEntityData.defineId(CanvasEntity::class.java, EntityDataSerializers.BYTE)
        // Bits 0 and 1 are the flags; GENERATION_SHIFT places the generation just above them.
        private const val FLAG_GLOW = 0x01
        private const val FLAG_WAXED = 0x02
        /** Two bits of signature generation, packed into [DATA_FLAGS] above the flag bits. */
        private const val GENERATION_SHIFT = 2
        private const val GENERATION_MASK = 0b11
        private val DATA_TITLE: EntityDataAccessor<String> =
            SynchedEntityData.defineId(CanvasEntity::class.java, EntityDataSerializers.STRING)
        private val DATA_AUTHOR: EntityDataAccessor<String> =
            SynchedEntityData.defineId(CanvasEntity::class.java, EntityDataSerializers.STRING)
        /** Thickness of the canvas's bounding box. */
        const val DEPTH = 0.0625

        // An even size shifts the centre half a block, so a 2-wide canvas is centred on the edge
        // between pos and its neighbour; an odd size stays centred on pos.
        private fun centreOffset(size: Int): Double = if (size % 2 == 0) 0.5 else 0.0

        /**
         * The step along the wall's horizontal axis towards [Direction.getCounterClockWise] of
         * [direction].
         */
        fun viewRightSign(direction: Direction): Int =
            direction.counterClockWise.let { if (direction.axis == Direction.Axis.Z) it.stepX else it.stepZ }

        // Used for a corrupt save and for a missing gallery; both cases still load or drop a
        // canvas, just blank.
        private val LOGGER = LoggerFactory.getLogger("JourneyClient/Painting")
    }
}
