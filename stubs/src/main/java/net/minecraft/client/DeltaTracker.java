/* Stand-in for Minecraft's DeltaTracker: the fraction of a tick that has passed when a frame is drawn. */
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DeltaTracker() {
        @Override
        public float getGameTimeDeltaTicks() {
            return 0.0f;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean ignoreFrozen) {
            return 0.0f;
        }

        @Override
        public float getRealtimeDeltaTicks() {
            return 0.0f;
        }
    };

    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean ignoreFrozen);

    float getRealtimeDeltaTicks();

    /** The client's tracker: the driver sets the partial tick of a frame; each tick resets it. */
    class Timer implements DeltaTracker {
        private float partialTick;
        private float deltaTicks;

        public void setPartialTick(float partialTick) {
            this.deltaTicks = Math.max(0.0f, partialTick - this.partialTick);
            this.partialTick = partialTick;
        }

        public void advanceTick() {
            this.deltaTicks = 1.0f - partialTick;
            this.partialTick = 0.0f;
        }

        @Override
        public float getGameTimeDeltaTicks() {
            return deltaTicks;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean ignoreFrozen) {
            return partialTick;
        }

        @Override
        public float getRealtimeDeltaTicks() {
            return deltaTicks;
        }
    }
}
