/*
 * 2D camera over a unit world square. setAspect must run first to fix the aspect ratio and the HUD
 * projection. After that, move, offset and zoom update the view corner, clamped so the view centre
 * stays in [0,1], and setToOrtho2D applies the view to a sprite batch.
 */
package com.altetro.engine;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;

public class Camera2D {
  float m_x;
  float m_y;
  float m_zoom = 0.35f;
  float m_height;
  float aspectRatio = 1.0f;
  public Matrix4 m_Orto2DHUD = new Matrix4();
  public Matrix4 m_Orto2D = new Matrix4();

  public void setAspect(int w, int h){
	  m_height=h;
	  aspectRatio=w/m_height;
	  m_Orto2DHUD.setToOrtho2D(0, 0, aspectRatio, 1);
  }
  public void setToOrtho2D(SpriteBatch spriteBatch) {
    final float hh = m_zoom;
    float hw=aspectRatio*hh;
    
    // The visible area is aspectRatio*m_zoom wide and m_zoom high, starting at the stored corner.
    m_Orto2D.setToOrtho2D(m_x,m_y,hw,hh);
    spriteBatch.setProjectionMatrix(m_Orto2D);
  }

  public void setToOrtho2DHUD(SpriteBatch spriteBatch) {
    spriteBatch.setProjectionMatrix(m_Orto2DHUD);
  }

  public void move(float x, float y) {
    float hh = m_zoom*0.5f;
    float hw=aspectRatio*hh;
    setPos(x - hw, y - hh);
  }

  public void offset(float dx, float dy) {
    // Pixel deltas become world deltas by scaling with the zoom over the screen height in pixels.
    setPos(m_x + (m_zoom * dx) / m_height, m_y + (m_zoom * dy) / m_height);
  }

  private void setPos(float x, float y) {
    float hh = m_zoom*0.5f;
    float hw=aspectRatio*hh;
    if (x < -hw) {
      x = -hw;
    } else if (x > (1.0f - hw)) {
      x = 1.0f - hw;
    }
    if (y < -hh) {
      y = -hh;
    } else if (y > (1.0f - hh)) {
      y = 1.0f - hh;
    }
    m_x = x;
    m_y = y;
  }

  public float FromScreenX(float screen_x) {
    return Algebra.lerp(m_x,m_x+aspectRatio*m_zoom,screen_x/aspectRatio);
  }

  public float FromScreenY(float screen_y) {
    return Algebra.lerp(m_y, m_y + m_zoom, screen_y);
  }

  public float ToScreenX(float x) {
    return (x - m_x) / (m_zoom);
  }

  public float ToScreenY(float y) {
    return (y - m_y) / (m_zoom);
  }

  public void zoom(float f) {

    float newzoom = m_zoom + f * m_zoom;
    if (newzoom > 1.0f) {
      newzoom = 1.0f;
    } else if (newzoom < 0.20f) {
      newzoom = 0.20f;
    }
    // Shifting by half the size change keeps the centre fixed: zoom 0.5 with f=0.2 becomes 0.6, dz
    // is -0.1, and the corner moves by -0.05 in y and -0.05*aspect in x.
    float dz = (m_zoom - newzoom);
    setPos(m_x + aspectRatio*0.5f * dz, m_y + 0.5f * dz);
    m_zoom = newzoom;
  }
}
