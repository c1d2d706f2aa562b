// Stand-in for the Bukkit server API: a named list of scores on a scoreboard.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Objective
{
	private final Scoreboard scoreboard;
	private final String name;
	private String displayName;
	DisplaySlot displaySlot;
	private final Map<String, Score> scores = new LinkedHashMap<>();
	
	Objective(Scoreboard scoreboard, String name)
	{
		this.scoreboard = scoreboard;
		this.name = name;
		displayName = name;
	}
	
	public void unregister()
	{
		scoreboard.objectives.remove(name);
	}
	
	/**
	 * Bukkit takes the slot from any other objective; here several can hold it and Scoreboard
	 * returns the earliest registered.
	 */
	public void setDisplaySlot(DisplaySlot displaySlot)
	{
		this.displaySlot = displaySlot;
	}
	
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
	
	public Score getScore(String entry)
	{
		Score score = scores.get(entry);
		if(score == null)
		{
			score = new Score();
			scores.put(entry, score);
		}
		return score;
	}
	
	@Override
	public String toString()
	{
		return displayName + " " + scores;
	}
}
