/*
 * Lists the four cosmetic kinds: head, cloak, backpack and arm.
 */
package dev.elnedor.journeyclient.cosmetic

enum class CosmeticType {
    HEAD, CLOAK, BACKPACK, ARM
}
