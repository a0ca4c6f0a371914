/*
 * Applies one tower hit to a minion. The damage is fixed at construction from the tower's damage,
 * the target's dodge and its armour after penetration. The first Advance applies that damage, adds
 * the hit's result to the tower's score and marks the spell for deletion.
 */
package com.altetro.bugsdefense;

import com.altetro.bugsdefense.tower.Tower;
import com.altetro.engine.Hit;

public class SpellDamage extends Spell {
  public Tower tower;
  public Minion target;
  int damage;

  public SpellDamage(Tower tower, Minion target)
  {
    this.tower = tower;
    this.target = target;
    this.damage = Hit.getdamage(tower.GetDamage(target, 0), 5, target.getStatDodge(),
        Hit.calcArmour(target.getStatArmour(), 0.0f, tower.m_dna.armour_flat_reduction, Tower.armour_flat_penetration, Tower.armour_percent_penetration));
  }

  @Override
  public void Advance(float dt)
  {
    tower.addScore(target.Hit(damage));
    this.status = Spell.STATUS_MARKEDFORDELETE;
  }

  @Override
  public void OnCast() {}
}
