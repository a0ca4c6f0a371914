/*
 * Draws a sprite-sheet region stretched over a box as a 3×3 grid of quads, so the inner cut lines
 * control how the edges and centre stretch. m_coords holds 9 quads of 4 vertices with 5 floats
 * each (x, y, packed colour, u, v), in the layout SpriteBatch.draw expects for raw vertices.
 * update fills only the positions from the box extents and the world transform, and setFrame fills
 * only the colour and texture coordinates. The constructor must set the sheet and the box before
 * calling setFrame and update, because both methods read them.
 */
package com.altetro.bugsdefense;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.altetro.engine.Algebra;
import com.altetro.engine.Skeleton;
import com.altetro.engine.Sprite;
import com.altetro.engine.SpriteSheet;
import com.altetro.engine.Transformation;

public final class NinePatch extends Sprite {
  float m_top=0.0f;
  float m_left=1;
  float m_color = Color.BLACK.toFloatBits();

  public NinePatch(SpriteSheet sheet, float top, float left, float x, float y, float half_width, float half_height) {
    m_coords = new float[9*4*5];//for 9 patches
    setSkeleton(new Skeleton());
    m_sheet = sheet;
    aabb.Set(half_width, half_height);
    m_top = top;
    m_left = left;
    setFrame(0);
    SetWorldPosition(x, y);
    update();
  }

  @Override
  public void update()
  {
    float hh = aabb.GetExtentY();
    float hw = aabb.GetExtentX();
    // Column edges in local coordinates centred on the box. The inner cuts sit (1-m_top)*hh in
    // from each side, so they scale with the half-height. Example: hw 2, hh 1, m_top 0.5 gives
    // {-2, -1.5, 1.5, 2}.
    float dx[] = { 0-hw, (1-m_top)*hh-hw, aabb.GetWidth()-(1-m_top)*hh-hw, aabb.GetWidth()-hw };
    // Row edges. Example: hh 1 and m_left 0.5 give {-1, -0.5, 0.5, 1}. The default m_left of 1
    // gives {-1, -1, 1, 1}, which collapses the outer rows to zero height.
    float dy[] = { 0-hh, (1-m_left)*hh-hh, (1+m_left)*hh-hh, aabb.GetHeight()-hh };
    Transformation t = getSkeleton().world;
    for(int n=0;n<3;n++)
    for(int m=0;m<3;m++)
    {
      // 20 floats per quad, where n picks the column and m the row. Vertices go (n,m), (n+1,m),
      // (n+1,m+1), (n,m+1), matching the order setFrame uses for UVs.
      int i = (n*3+m)*20;
      m_coords[i] = t.transformX(dx[n+0],  dy[m+0]);
      m_coords[i+1] = t.transformY(dx[n+0],  dy[m+0]);

      m_coords[i+5] = t.transformX(dx[n+1],  dy[m+0]);
      m_coords[i+6] = t.transformY(dx[n+1],  dy[m+0]);

      m_coords[i+10] = t.transformX(dx[n+1],  dy[m+1]);
      m_coords[i+11] = t.transformY(dx[n+1],  dy[m+1]);

      m_coords[i+15] = t.transformX(dx[n+0],  dy[m+1]);
      m_coords[i+16] = t.transformY(dx[n+0],  dy[m+1]);
    }
  }

  @Override
  public void draw(SpriteBatch spriteBatch)
  {
      spriteBatch.draw(m_sheet.m_tex, m_coords, 0, m_coords.length);
  }

  @Override
  public void setFrame(int frame)
  {
        float[] uv = m_sheet.m_uv;
        // Texture cuts are placed symmetrically about the middle of the region's uv span, between
        // the corners uv[0..1] and uv[4..5]. Example: m_top 0.5 gives {0, 0.25, 0.75, 1}.
        float u[] = { 0, (1-m_top)*0.5f, (m_top+1)*0.5f, 1};
        float v[] = { 0, (1-m_left)*0.5f, (m_left+1)*0.5f, 1};

        for(int n=0;n<3;n++)
        for(int m=0;m<3;m++)
        {
          int i = (n*3+m)*20;

          m_coords[i+2] = this.color;
          m_coords[i+3]= Algebra.lerp(uv[0], uv[4], u[n+0]);
          m_coords[i+4]= Algebra.lerp(uv[1], uv[5], v[m+0]);

          m_coords[i+7] = this.color;
          m_coords[i+8]= Algebra.lerp(uv[0], uv[4], u[n+1]);
          m_coords[i+9]= Algebra.lerp(uv[1], uv[5], v[m+0]);

          m_coords[i+12] = this.color;
          m_coords[i+13]= Algebra.lerp(uv[0], uv[4], u[n+1]);
          m_coords[i+14]= Algebra.lerp(uv[1], uv[5], v[m+1]);

          m_coords[i+17] = this.color;
          m_coords[i+18]= Algebra.lerp(uv[0], uv[4], u[n+0]);
          m_coords[i+19]= Algebra.lerp(uv[1], uv[5], v[m+1]);
        }
  }
}
