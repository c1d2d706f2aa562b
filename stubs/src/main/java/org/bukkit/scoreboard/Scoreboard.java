// Stand-in for the Bukkit server API: the objectives a player is shown.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard
{
	final Map<String, Objective> objectives = new LinkedHashMap<>();
	
	public Objective getObjective(String name)
	{
		return objectives.get(name);
	}
	
	public Objective getObjective(DisplaySlot slot)
	{
		for(Objective objective : objectives.values())
		{
			if(objective.displaySlot == slot)
			{
				return objective;
			}
		}
		return null;
	}
	
	/**
	 * The criteria is ignored; Bukkit keeps it on the objective.
	 */
	public Objective registerNewObjective(String name, String criteria)
	{
		if(objectives.containsKey(name))
		{
			throw new IllegalArgumentException("An objective named " + name + " exists already");
		}
		Objective objective = new Objective(this, name);
		objectives.put(name, objective);
		return objective;
	}
}
