// Stand-in for the Bukkit server API: a potion effect on a player.
package org.bukkit.potion;

public class PotionEffect
{
	private final PotionEffectType type;
	private final int duration, amplifier;
	private final boolean ambient;
	
	public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient)
	{
		this.type = type;
		this.duration = duration;
		this.amplifier = amplifier;
		this.ambient = ambient;
	}
	
	public PotionEffectType getType()
	{
		return type;
	}
	
	@Override
	public String toString()
	{
		return type + " " + amplifier + " for " + duration + " ticks" + (ambient ? " ambient" : "");
	}
}
