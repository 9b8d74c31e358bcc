/* Stand-in for DataFixerUpper's K1: the marker for a type constructor (a "witness"). */
package com.mojang.datafixers.kinds;

public interface K1 {
}
