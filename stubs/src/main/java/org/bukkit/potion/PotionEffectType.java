// Stand-in for the Bukkit server API: the kind of a potion effect.
package org.bukkit.potion;

/**
 * In Bukkit this is a class of many types, not an enum.
 */
public enum PotionEffectType
{
	REGENERATION
}
