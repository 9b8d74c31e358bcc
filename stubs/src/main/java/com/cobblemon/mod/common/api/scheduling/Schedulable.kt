/* Stand-in for Cobblemon's Schedulable: something that owns a scheduling tracker. */
package com.cobblemon.mod.common.api.scheduling

interface Schedulable {
    val schedulingTracker: SchedulingTracker
}
