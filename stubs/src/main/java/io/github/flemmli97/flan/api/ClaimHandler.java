/* Stand-in for Flan's ClaimHandler: permission answers from claims registered in the stand-in. */
package io.github.flemmli97.flan.api;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps claims in one static list and answers permission checks from that list alone.
 */
public final class ClaimHandler {
    private static final List<Claim> CLAIMS = new CopyOnWriteArrayList<>();

    private ClaimHandler() {}

    /**
     * A claimed box of blocks (inclusive corners). Its owner may do anything inside; everyone
     * else only what {@code allowedPermissions} lists.
     */
    public record Claim(BlockPos min, BlockPos max, UUID owner, Set<Identifier> allowedPermissions) {
        public Claim {
            BlockPos a = min;
            BlockPos b = max;
            min = new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
            max = new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
            allowedPermissions = Set.copyOf(allowedPermissions);
        }

        public boolean contains(BlockPos pos) {
            return pos.getX() >= min.getX() && pos.getX() <= max.getX()
                    && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                    && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
        }

        public boolean allows(UUID player, Identifier permission) {
            return owner.equals(player) || allowedPermissions.contains(permission);
        }
    }

    public static Claim addClaim(BlockPos min, BlockPos max, UUID owner, Set<Identifier> allowedPermissions) {
        Claim claim = new Claim(min, max, owner, allowedPermissions);
        CLAIMS.add(claim);
        return claim;
    }

    public static boolean removeClaim(Claim claim) {
        return CLAIMS.remove(claim);
    }

    public static void clearClaims() {
        CLAIMS.clear();
    }

    public static List<Claim> claims() {
        return List.copyOf(CLAIMS);
    }

    /** Unclaimed land allows everything; inside claims every claim covering the block must allow it. */
    public static boolean canInteract(ServerPlayer player, BlockPos pos, Identifier permission) {
        // Claims here carry no level, so a claim applies to its box in whatever world the player
        // is in. Flan's claims each belong to one world.
        UUID id = player.getUUID();
        for (Claim claim : CLAIMS) {
            if (claim.contains(pos) && !claim.allows(id, permission)) {
                return false;
            }
        }
        return true;
    }
}
