// Stand-in for the Bukkit server API: a player's inventory, 36 main slots and the armor in slots 36-39;
// an empty slot holds null.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Material;

/**
 * Bukkit's Inventory is an interface and getArmorContents belongs to PlayerInventory; here one
 * class holds both.
 */
public class Inventory implements Iterable<ItemStack>
{
	private final ItemStack[] slots = new ItemStack[40];
	
	public ItemStack getItem(int index)
	{
		return slots[index];
	}
	
	public void setItem(int index, ItemStack item)
	{
		slots[index] = item == null || item.getType() == Material.AIR ? null : item;
	}
	
	public ItemStack[] getArmorContents()
	{
		return Arrays.copyOfRange(slots, 36, 40);
	}
	
	@Override
	public Iterator<ItemStack> iterator()
	{
		return Arrays.asList(slots).subList(0, 36).iterator();
	}
	
	@Override
	public String toString()
	{
		Map<Integer, ItemStack> filled = new TreeMap<>();
		for(int i = 0; i < slots.length; ++i)
		{
			if(slots[i] != null)
			{
				filled.put(i, slots[i]);
			}
		}
		return filled.toString();
	}
}
