// Stand-in for the Bukkit server API: where an objective is shown.
package org.bukkit.scoreboard;

public enum DisplaySlot
{
	/**
	 * Bukkit also has the player list and below-name slots.
	 */
	SIDEBAR
}
