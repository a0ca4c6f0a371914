/*
 * Combat damage and armour formulas, with dice from one shared Random seeded from the clock.
 */
package com.altetro.engine;

import java.util.Random;

public class Hit {
	static final int K100 = 100;
	static Random rnd = new Random(System.currentTimeMillis());
	/**
	 * Dodge roll, then mitigation attack*(1-armor/(|armor|+100)), then a crit roll that doubles,
	 * floored; attack 50 against armor 100 gives 25, or 50 on a crit. Chances are percentages, so
	 * 100 or more always triggers, and negative armour raises damage.
	 */
	public static int getdamage(int a_ATTACK, int a_CRITCHANCE, int t_DODGECHANCE, int t_ARMOR)
	{  
		if(rnd.nextInt(100)<t_DODGECHANCE)  
			return 0;  
		
		float armor = (float)t_ARMOR;
		float dmg = (float)a_ATTACK*(1.0f-armor/(Math.abs(armor)+K100));  
		if(rnd.nextInt(100)<a_CRITCHANCE)  
			dmg*=2;  
		return (int)Math.floor(dmg);
	}

	/**
	 * Percentage reduction, flat reduction, flat penetration, each flat step clamped at zero, then
	 * percentage penetration, truncated; 100 with 0.2, 10, 5, 0.5 gives 80, 70, 65, 32.
	 */
	public static int calcArmour(int t_ARMOUR, float a_ARMOUR_PREDUCTION, float a_ARMOUR_FLAT_REDUCTION, float a_ARMOUR_FLAT_PEN, float a_ARMOUR_PPEN)
	{  
		float result = (float)t_ARMOUR;
		result*=(1-a_ARMOUR_PREDUCTION);  
		result-=a_ARMOUR_FLAT_REDUCTION;  
		if(result<0)  
			result=0;   
		result-=a_ARMOUR_FLAT_PEN;   
		if(result<0)   
			result=0;   
		result*=(1-a_ARMOUR_PPEN);   
		return (int)result;
	}
}
