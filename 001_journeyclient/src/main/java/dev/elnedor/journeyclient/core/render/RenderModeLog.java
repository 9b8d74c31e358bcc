/*
 * Writes one info line per feature and label pair saying whether a render mode is on, and ignores
 * later calls for the same pair. The shared set is concurrent, so calls from several threads log
 * each pair only once.
 */
package dev.elnedor.journeyclient.core.render;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RenderModeLog {

    private static final Logger LOGGER = LoggerFactory.getLogger("journey-client");
    private static final Set<String> LOGGED = ConcurrentHashMap.newKeySet();

    private RenderModeLog() {
    }

    public static void once(
            final String feature,
            final boolean enabled,
            final String label,
            final String detail
    ) {
        // The NUL separator keeps pairs like "ab"+"c" and "a"+"bc" from sharing a key, and add()
        // returns false for pairs already seen.
        if (!LOGGED.add(feature + '\0' + label)) {
            return;
        }
        LOGGER.info(
                "Journey Client {}: {} ({}{})",
                feature,
                enabled ? "enabled" : "disabled",
                label,
                detail
        );
    }
}
