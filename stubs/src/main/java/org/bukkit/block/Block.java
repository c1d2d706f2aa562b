// Stand-in for the Bukkit server API: the block at a location.
package org.bukkit.block;

import org.bukkit.Material;

public class Block
{
	private final Material type;
	
	public Block(Material type)
	{
		this.type = type;
	}
	
	public Material getType()
	{
		// The type is fixed when the Block is made; a Bukkit Block reads the world's current type.
		return type;
	}
}
