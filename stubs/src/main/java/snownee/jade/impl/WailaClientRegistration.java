/* Stand-in for Jade's client registration: keeps entity providers by entity class. */
package snownee.jade.impl;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IComponentProvider;
import snownee.jade.api.IWailaClientRegistration;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class WailaClientRegistration implements IWailaClientRegistration {
    public static final WailaClientRegistration INSTANCE = new WailaClientRegistration();

    public record EntityProvider(IComponentProvider<EntityAccessor> provider, Class<? extends Entity> entityClass) {}

    private final List<EntityProvider> entityProviders = new ArrayList<>();

    @Override
    public synchronized void registerEntityComponent(IComponentProvider<EntityAccessor> provider,
            Class<? extends Entity> entityClass) {
        Identifier uid = provider.getUid();
        for (EntityProvider existing : entityProviders) {
            if (existing.entityClass() == entityClass && existing.provider().getUid().equals(uid)) {
                throw new IllegalArgumentException("Duplicate Jade provider " + uid + " for " + entityClass.getName());
            }
        }
        entityProviders.add(new EntityProvider(provider, entityClass));
        entityProviders.sort(Comparator.comparingInt(p -> p.provider().getDefaultPriority()));
    }

    /** Providers registered for the entity's class or one of its supertypes, in priority order. */
    public synchronized List<IComponentProvider<EntityAccessor>> entityProvidersFor(Entity entity) {
        List<IComponentProvider<EntityAccessor>> result = new ArrayList<>();
        for (EntityProvider p : entityProviders) {
            if (p.entityClass().isInstance(entity)) {
                result.add(p.provider());
            }
        }
        return result;
    }

    public synchronized List<EntityProvider> entityProviders() {
        return List.copyOf(entityProviders);
    }

    public synchronized void clear() {
        entityProviders.clear();
    }
}
