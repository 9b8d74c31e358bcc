/*
 * Maps each cosmetic type to the id of the one cosmetic equipped for it.
 */
package dev.elnedor.journeyclient.cosmetic

class CosmeticData(val equipped: MutableMap<CosmeticType, String>)
