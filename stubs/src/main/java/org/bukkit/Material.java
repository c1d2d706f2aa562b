// Stand-in for the Bukkit server API: the block and item types that a session here uses.
package org.bukkit;

public enum Material
{
	AIR, STATIONARY_WATER, STATIONARY_LAVA, DIAMOND_SWORD, BOW, ARROW, IRON_CHESTPLATE
}
