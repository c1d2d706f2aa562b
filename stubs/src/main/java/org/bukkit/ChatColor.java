// Stand-in for the Bukkit server API: chat colours, written into a message as a colour code.
package org.bukkit;

public enum ChatColor
{
	/**
	 * Only seven of Bukkit's many colours.
	 */
	GREEN('a'), AQUA('b'), YELLOW('e'), DARK_AQUA('3'), RED('c'), GOLD('6'), GRAY('7');
	
	private final char code;
	
	ChatColor(char code)
	{
		this.code = code;
	}
	
	@Override
	public String toString()
	{
		return "\u00a7" + code;
	}
}
