/* Stand-in for Minecraft's SoundEvents: the built-in sound events the mod plays. */
package net.minecraft.sounds;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.feline.CatSoundVariant;
import net.minecraft.world.entity.animal.feline.CatSoundVariants;
import net.minecraft.world.entity.animal.wolf.WolfSoundVariant;
import net.minecraft.world.entity.animal.wolf.WolfSoundVariants;

/**
 * Game sound events; every holder here is a direct holder, not an entry registered in the game's
 * sound event registry.
 */
public final class SoundEvents {
    public static final Holder<SoundEvent> AMBIENT_CAVE = holder("ambient.cave");
    public static final Holder<SoundEvent> AMBIENT_SOUL_SAND_VALLEY_MOOD = holder("ambient.soul_sand_valley.mood");
    public static final Holder<SoundEvent> AMBIENT_SOUL_SAND_VALLEY_ADDITIONS = holder("ambient.soul_sand_valley.additions");
    public static final Holder<SoundEvent> AMBIENT_WARPED_FOREST_MOOD = holder("ambient.warped_forest.mood");
    public static final SoundEvent BAT_AMBIENT = event("entity.bat.ambient");
    public static final SoundEvent PHANTOM_AMBIENT = event("entity.phantom.ambient");
    public static final SoundEvent FOX_SCREECH = event("entity.fox.screech");
    public static final SoundEvent WITCH_AMBIENT = event("entity.witch.ambient");
    public static final SoundEvent WARDEN_HEARTBEAT = event("entity.warden.heartbeat");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = event("entity.lightning_bolt.thunder");

    public static final SoundEvent PAINTING_BREAK = event("entity.painting.break");
    public static final SoundEvent PAINTING_PLACE = event("entity.painting.place");
    public static final SoundEvent BOOK_PAGE_TURN = event("item.book.page_turn");
    public static final SoundEvent GLOW_INK_SAC_USE = event("item.glow_ink_sac.use");
    public static final SoundEvent INK_SAC_USE = event("item.ink_sac.use");
    public static final SoundEvent SHEEP_SHEAR = event("entity.sheep.shear");
    public static final Holder<SoundEvent> HONEYCOMB_WAX_ON = holder("item.honeycomb.wax_on");
    public static final SoundEvent ITEM_BREAK = event("entity.item.break");
    public static final SoundEvent ITEM_PICKUP = event("entity.item.pickup");
    public static final SoundEvent STONE_BREAK = event("block.stone.break");
    public static final SoundEvent STONE_PLACE = event("block.stone.place");

    public static final BlockSounds SLIME_BLOCK = blockSounds("slime_block");

    /** The sounds of the wolf sound variants, by sound set. */
    public static final Map<WolfSoundVariants.SoundSet, WolfSoundVariant> WOLF_SOUNDS = wolfSounds();
    /** The sounds of the cat sound variants, by sound set. */
    public static final Map<CatSoundVariants.SoundSet, CatSoundVariant> CAT_SOUNDS = catSounds();

    private SoundEvents() {
    }

    /** The sounds a block makes: each one optional, as held by a block's sound set. */
    public record BlockSounds(
        Optional<Holder<SoundEvent>> breakSound,
        Optional<Holder<SoundEvent>> stepSound,
        Optional<Holder<SoundEvent>> placeSound,
        Optional<Holder<SoundEvent>> hitSound,
        Optional<Holder<SoundEvent>> fallSound
    ) {
    }

    private static SoundEvent event(String path) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(path));
    }

    private static Holder<SoundEvent> holder(String path) {
        return Holder.direct(event(path));
    }

    private static BlockSounds blockSounds(String block) {
        String base = "block." + block + ".";
        return new BlockSounds(
            Optional.of(holder(base + "break")),
            Optional.of(holder(base + "step")),
            Optional.of(holder(base + "place")),
            Optional.of(holder(base + "hit")),
            Optional.of(holder(base + "fall"))
        );
    }

    private static Map<WolfSoundVariants.SoundSet, WolfSoundVariant> wolfSounds() {
        Map<WolfSoundVariants.SoundSet, WolfSoundVariant> map = new EnumMap<>(WolfSoundVariants.SoundSet.class);
        for (WolfSoundVariants.SoundSet set : WolfSoundVariants.SoundSet.values()) {
            String prefix = "entity.wolf" + set.getSoundEventSuffix() + ".";
            WolfSoundVariant.WolfSoundSet sounds = new WolfSoundVariant.WolfSoundSet(
                holder(prefix + "ambient"), holder(prefix + "death"), holder(prefix + "growl"),
                holder(prefix + "hurt"), holder(prefix + "pant"), holder(prefix + "whine"));
            map.put(set, new WolfSoundVariant(sounds, sounds));
        }
        return map;
    }

    private static Map<CatSoundVariants.SoundSet, CatSoundVariant> catSounds() {
        Map<CatSoundVariants.SoundSet, CatSoundVariant> map = new EnumMap<>(CatSoundVariants.SoundSet.class);
        for (CatSoundVariants.SoundSet set : CatSoundVariants.SoundSet.values()) {
            String prefix = "entity.cat" + set.getSoundEventSuffix() + ".";
            CatSoundVariant.CatSoundSet sounds = new CatSoundVariant.CatSoundSet(
                holder(prefix + "ambient"), holder(prefix + "stray_ambient"), holder(prefix + "hiss"),
                holder(prefix + "hurt"), holder(prefix + "death"), holder(prefix + "purr"));
            map.put(set, new CatSoundVariant(sounds, sounds));
        }
        return map;
    }
}
