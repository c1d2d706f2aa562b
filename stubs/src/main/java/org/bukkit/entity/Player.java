// Stand-in for the Bukkit server API: an online player; what he is sent is printed with his name.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Scoreboard;

/**
 * In Bukkit Player is an interface the server implements; here it is a class built with a name,
 * location, output stream and death callback.
 */
public class Player implements Entity, CommandSender
{
	private final String name;
	private final PrintStream out;
	private Location location;
	private double health = 20;
	private int level, fireTicks;
	private float exp;
	private GameMode gameMode = GameMode.SURVIVAL;
	private final Inventory inventory = new Inventory();
	private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
	private Scoreboard scoreboard;
	private final Consumer<Player> death;
	
	/** death is told when the player's health is set to 0 or below */
	public Player(String name, Location location, PrintStream out, Consumer<Player> death)
	{
		this.name = name;
		this.location = location;
		this.out = out;
		this.death = death;
	}
	
	public String getName()
	{
		return name;
	}
	
	public Location getLocation()
	{
		return location;
	}
	
	/**
	 * Bukkit fires a teleport event that may refuse the move; here the location is always replaced
	 * and true returned.
	 */
	public boolean teleport(Location location)
	{
		this.location = location;
		return true;
	}
	
	public double getHealth()
	{
		return health;
	}
	
	/**
	 * Bukkit throws for a health below 0 or above the maximum; here any value is kept and 0 or
	 * below calls death.
	 */
	public void setHealth(double health)
	{
		this.health = health;
		if(health <= 0)
		{
			death.accept(this);
		}
	}
	
	public void setFireTicks(int fireTicks)
	{
		this.fireTicks = fireTicks;
	}
	
	public void setLevel(int level)
	{
		this.level = level;
	}
	
	public void setExp(float exp)
	{
		this.exp = exp;
	}
	
	public GameMode getGameMode()
	{
		return gameMode;
	}
	
	public void setGameMode(GameMode gameMode)
	{
		this.gameMode = gameMode;
	}
	
	public Inventory getInventory()
	{
		return inventory;
	}
	
	public boolean addPotionEffect(PotionEffect effect)
	{
		return addPotionEffect(effect, false);
	}
	
	/** without force an effect of a type the player has already is not added */
	public boolean addPotionEffect(PotionEffect effect, boolean force)
	{
		if(!force && effects.containsKey(effect.getType()))
		{
			return false;
		}
		effects.put(effect.getType(), effect);
		return true;
	}
	
	/**
	 * Location, volume and pitch are ignored; only the sound is printed.
	 */
	public void playSound(Location location, Sound sound, float volume, float pitch)
	{
		out.println("[" + name + "] sound " + sound);
	}
	
	public void setScoreboard(Scoreboard scoreboard)
	{
		this.scoreboard = scoreboard;
	}
	
	@Override
	public void sendMessage(String message)
	{
		out.println("[" + name + "] " + message);
	}
	
	@Override
	public String toString()
	{
		return name + " in " + location + ", health " + health + ", level " + level + ", exp " + exp + ", fire " + fireTicks + ", " + gameMode
				+ "\n  effects " + effects.values() + "\n  slots " + inventory
				+ "\n  sidebar " + (scoreboard == null ? null : scoreboard.getObjective(DisplaySlot.SIDEBAR));
	}
}
