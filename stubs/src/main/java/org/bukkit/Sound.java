// Stand-in for the Bukkit server API: a sound played to a player.
package org.bukkit;

public enum Sound
{
	SUCCESSFUL_HIT
}
