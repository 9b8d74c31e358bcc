/* Stand-in for Minecraft's SyncedDataHolder: what owns a SynchedEntityData and hears about changed values. */
package net.minecraft.network.syncher;

import java.util.List;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);

    void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values);
}
