// Stand-in for the Bukkit server API: something that happens on the server; handlers may cancel it.
package org.bukkit.event;

public abstract class Event
{
	/**
	 * In Bukkit only events implementing Cancellable carry this flag; here every event does.
	 */
	private boolean cancelled;
	
	public boolean isCancelled()
	{
		return cancelled;
	}
	
	public void setCancelled(boolean cancelled)
	{
		this.cancelled = cancelled;
	}
}
