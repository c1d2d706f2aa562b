// Stand-in for the Bukkit server API: anything that can be hit.
package org.bukkit.entity;

/**
 * Empty here; Bukkit's Entity has many methods, such as getLocation.
 */
public interface Entity
{
}
