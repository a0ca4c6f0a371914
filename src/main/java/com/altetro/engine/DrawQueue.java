/*
 * Buckets sprites into four layers and draws them layer by layer from GROUND to MAX, each layer in
 * insertion order, so later layers cover earlier ones.
 */
package com.altetro.engine;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

public final class DrawQueue {
	public static final int GROUND = 0;
  public static final int LOW = 1;
  public static final int MID = 2;
  public static final int MAX = 3;

  public static final int NUM=4;

  public DrawQueue() {
    m_layers=new Kolejka[NUM];
    for(int i=0;i<NUM;i++ )
    {
      m_layers[i]=new Kolejka();
    }
  }
  public void reset() {
    for(int i=0;i<NUM;i++ )
    {
      m_layers[i].layer.clear();
    }
  }
  /**
   * Layer index must be in 0 to NUM-1; sprites stay queued until reset empties every layer.
   */
  public void add(int i,Sprite sprite) {
    m_layers[i].layer.add(sprite);
  }
  public void draw(SpriteBatch spriteBatch) {
    for(int i=0;i<NUM;i++ )
    {
      for(int j=0;j<m_layers[i].layer.size;j++ )
      {
        Sprite sprite=m_layers[i].layer.get(j);
        float[] coord=sprite.getCoords();
        spriteBatch.draw(sprite.m_sheet.m_tex, coord, 0, coord.length);
      }
    }

  }
  Kolejka[] m_layers;

  public static final class Kolejka {
    Array<Sprite> layer=new Array<Sprite>();
  }
}
