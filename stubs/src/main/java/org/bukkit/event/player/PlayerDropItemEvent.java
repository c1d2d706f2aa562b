// Stand-in for the Bukkit server API: a player drops an item.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Bukkit's event also carries the dropped item.
 */
public class PlayerDropItemEvent extends PlayerEvent
{
	public PlayerDropItemEvent(Player player)
	{
		super(player);
	}
}
