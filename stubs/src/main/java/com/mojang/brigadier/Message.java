/* Stand-in for brigadier's Message: a text for the user. */
package com.mojang.brigadier;

public interface Message {
    String getString();
}
