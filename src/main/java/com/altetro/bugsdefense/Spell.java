/*
 * Base for spells: subclasses supply per-tick Advance and OnCast, status starts at STATUS_NONE,
 * OnEnd sets STATUS_DELETED, and drawToQueue draws nothing unless overridden.
 */
package com.altetro.bugsdefense;

import com.altetro.engine.DrawQueue;

public abstract class Spell {
  public int status=STATUS_NONE;
  static final int STATUS_NONE = 0;
  static final int STATUS_CASTED = 1;
  static final int STATUS_MARKEDFORDELETE = 2;
  static final int STATUS_DELETED = 3;

  public abstract void Advance(float dt);

  public abstract void OnCast();

  public void OnEnd()
  {
    status = STATUS_DELETED;
  }

  public void drawToQueue(DrawQueue queue)
  {
  }
}
