// Stand-in for the Bukkit server API: a player dies; the server prints the death message unless it is null.
package org.bukkit.event.entity;

import org.bukkit.event.Event;

/**
 * Bukkit's event extends the entity death event and also carries the player, drops and experience.
 */
public class PlayerDeathEvent extends Event
{
	private String deathMessage;
	
	public PlayerDeathEvent(String deathMessage)
	{
		this.deathMessage = deathMessage;
	}
	
	public String getDeathMessage()
	{
		return deathMessage;
	}
	
	public void setDeathMessage(String deathMessage)
	{
		this.deathMessage = deathMessage;
	}
}
