// Stand-in for the Bukkit server API: a player's hunger changes.
package org.bukkit.event.entity;

import org.bukkit.event.Event;

/**
 * Bukkit's event also carries the entity and new food level; this one carries nothing.
 */
public class FoodLevelChangeEvent extends Event
{
}
