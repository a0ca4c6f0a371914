/*
 * Holds the live minions and a list of circular light sources, advancing valid minions each frame
 * and answering point and light queries against them. Update and HitTest skip minions whose
 * isValid is false, and nothing in this class removes them from the queue. Lights are addressed by
 * the integer id that AddLight returns. UpdateLight, RemoveLight and setLightVisible scan the list
 * for the first light with that id and do nothing when there is none. isMinionTargetable joins the
 * two lists: a valid minion is targetable only while it lies strictly inside at least one visible
 * light.
 */
package com.altetro.bugsdefense;

import com.badlogic.gdx.utils.Array;

public class MinionManager {
  public Array<Minion> m_MinionsQueue = new Array<Minion>();
  int m_active_minions;
  Array<LightSource> m_Lights = new Array<LightSource>();

  public void Update(float deltaT)
  {
        // Recounted from zero on every call, so the count covers minions that were valid when
        // their turn in the loop came.
        m_active_minions = 0;
        for(int i = 0; i < m_MinionsQueue.size; i++)
        {
            Minion minion = m_MinionsQueue.get(i);
            if(minion.isValid())
            {
                minion.Update(deltaT);
                m_active_minions++;

            }
        }
  }

  public Minion HitTest(float x, float y)
  {
    // Tracks the smallest edge distance seen so far, starting at 10. Only a negative distance
    // returns, so the first containing minion in queue order wins, not the deepest one.
    float ds2minion = 10.0f;

    //Return a minion whose radius contains the given point
    for(int i = 0; i < m_MinionsQueue.size; i++)
    {
      Minion minion = m_MinionsQueue.get(i);
      if(minion.isValid())
      {
        float dx = x - minion.m_spinpos.x;
        float dy = y - minion.m_spinpos.y;
        float ds2 = dx*dx + dy*dy;
        // Radius is clamped to at least 0.05 so very small minions stay clickable. Example: radius
        // 0.02 and a point 0.03 from the centre give ds = 0.03 - 0.05 = -0.02, which is a hit.
        float minradius = Math.max(minion.mDNA.radius, 0.05f);
        float ds = ((float)Math.sqrt(ds2)) - minradius;
        if(ds < ds2minion)
        {
          ds2minion = ds;
          if(ds2minion < 0.0f)
          {
            return minion;
          }
        }
      }
    }
    // Null when no valid minion's clamped radius contains the point.
    return null;
  }

    public boolean isMinionTargetable(Minion minion)
    {
        if (minion != null && minion.isValid()) {
            for (int i = 0; i < m_Lights.size; i++) {
                LightSource light = m_Lights.get(i);
                if (light.m_visible) {
                    float ds2 = light.getDistanceSq(minion.m_spinpos.x, minion.m_spinpos.y);
                    // Compares squared values to avoid a square root. Example: r = 2 and a minion
                    // 1.5 away give 2.25 < 4, so it is targetable; one exactly on the rim is not.
                    if (ds2 < light.m_r*light.m_r)
                        return true;
                }
            }
        }
        return false;
    }

    public void renderLights()
    {
        for (int i=0;i<m_Lights.size;i++)
        {
            LightSource l = m_Lights.get(i);
            if(l.m_visible)
                l.m_mesh.render();
        }
    }

    public int AddLight(float x, float y, float range)
    {
        // Ids come from a static counter that starts at 1, so they are unique across every manager
        // and never equal INVALID_LIGHT.
        LightSource newlight = new LightSource(x, y, range);
        m_Lights.add(newlight);
        return newlight.id;
    }

    public void UpdateLight(int light_id, float x, float y)
    {
        for (int i=0;i<m_Lights.size;i++)
        {
            LightSource l = m_Lights.get(i);
            if(l.id == light_id)
            {
                l.m_x = x;
                l.m_y = y;
                // The mesh is rebuilt at the new centre with the same radius and segment argument
                // the constructor used, so the drawn circle matches m_x and m_y.
                l.m_mesh.update(x, y, l.m_r, 59);
                break;
            }
        }
    }

    public void RemoveLight(int light_id)
    {
        for (int i=0;i<m_Lights.size;i++)
        {
            LightSource l = m_Lights.get(i);
            if(l.id == light_id)
            {
                // Break right after removeIndex, because removal shifts later lights down and
                // continuing with i would skip one.
                m_Lights.removeIndex(i);
                break;
            }
        }
    }

    public void setLightVisible(int light_id, boolean visible)
    {
        for (int i=0;i<m_Lights.size;i++)
        {
            LightSource l = m_Lights.get(i);
            if(l.id == light_id)
            {
                l.m_visible = visible;
                break;
            }
        }
    }

    /**
     * m_x, m_y and m_r are used for range tests while m_mesh is what gets drawn, so the two must
     * be changed together, as UpdateLight does.
     */
    static class LightSource
    {
        boolean m_visible = true;
        float m_x, m_y;
        float m_r;
        Utils.MeshCircle m_mesh;
        int id;
        static int INVALID_LIGHT = 0;
        static int nextid = 1;

        LightSource(float x, float y, float r)
        {
            m_x = x;
            m_y = y;
            m_r = r;
            m_mesh = new Utils.MeshCircle(x, y, r, 59);
            id = nextid;
            nextid++;
        }

        float getDistanceSq(float x, float y)
        {
            float dx = m_x - x;
            float dy = m_y - y;
            return dx*dx + dy*dy;
        }
    }
}
