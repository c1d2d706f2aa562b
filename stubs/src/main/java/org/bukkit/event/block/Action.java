// Stand-in for the Bukkit server API: what a player did with a click.
package org.bukkit.event.block;

public enum Action
{
	/**
	 * Bukkit has more click actions; only this one exists here.
	 */
	LEFT_CLICK_BLOCK
}
