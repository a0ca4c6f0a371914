/*
 * Grid of float distances, row-major and width by height, sampled at normalized coordinates in
 * [0,1) with bilinear interpolation. raycast and calcRays march through the grid in steps equal to
 * the stored value, treating it as free space around that point. CreatePixmap renders the field as
 * a greyscale image, and calcGrad shares one static vector across all instances.
 */
package com.altetro.engine;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;

import java.io.IOException;
import java.nio.ByteBuffer;

public class DistanceField{
  
  float[] m_field;
  int m_width;
  int m_height;
  public DistanceField(float[] field,int width,int height)
  {
    m_field=field;
    m_width=width;
    m_height=height;
  }
  public DistanceField(Pixmap mask,float scale)
  {
    m_width=mask.getWidth();
    m_height=mask.getHeight();
    int size=m_width*m_height;
    m_field=new float[size];
    
    // One byte per pixel is read, so pixel i matches byte i only for single-channel pixmap
    // formats; scale converts byte values to field units.
    ByteBuffer pixels=mask.getPixels();
    for(int i=0;i<size;i++)
    {
      m_field[i]=(pixels.get(i) & 0xff)*scale; 
    }
  }
  static final vec2 grad=new vec2();
  public vec2 calcGrad(float x,float y) 
  {
    final float fx=x*m_width;
    final float fy=y*m_height;
    
    // Neighbour indices wrap with modulo and then fall back to the same cell, so the last row and
    // column are clamped: width 4 and x 0.9 give fx 3.6, x0 3 and x1 3.
    int x0=(int) Math.floor(fx);
    int x1=(x0+1)%m_width;
    if(x1==0 ) { x1=x0; }
    final float x_ratio=fx-x0;
    
    int y0=(int) Math.floor(fy);
    final float y_ratio=fy-y0;
    int y1=(y0+1)%m_height;
    if(y1==0 ) { y1=y0; }
    
    final float v00=m_field[(m_width*y0)+x0];
    final float v01=m_field[(m_width*y1)+x0];
    final float v10=m_field[(m_width*y0)+x1];
    final float v11=m_field[(m_width*y1)+x1];
    
    // Each component is low-index minus high-index, so the vector points toward lower field
    // values. Row differences blend across rows by y, column differences across columns by x.
    grad.x=Algebra.lerp(v00-v10,v01-v11,y_ratio);
    grad.y=Algebra.lerp(v00-v01,v10-v11,x_ratio);

    // The static vector is overwritten by the next call, so copy it before calling again.
    return grad; 
  }
  public float getValue(float x,float y)
  {
    final float fx=x*m_width;
    final float fy=y*m_height;
    
    int x0=(int) Math.floor(fx);
    int x1=(x0+1)%m_width;
    if(x1==0 ) { x1=x0; }
    final float x_ratio=fx-x0;
    
    int y0=(int) Math.floor(fy);
    final float y_ratio=fy-y0;
    int y1=(y0+1)%m_height;
    if(y1==0 ) { y1=y0; }
    
    final float v00=m_field[(m_width*y0)+x0];
    final float v01=m_field[(m_width*y1)+x0];
    final float v10=m_field[(m_width*y0)+x1];
    final float v11=m_field[(m_width*y1)+x1];
    
    final float x_opposite = 1-x_ratio;
    final float y_opposite = 1-y_ratio;

    // bilinear interpolation
    return (v00*x_opposite + v10*x_ratio)*y_opposite + (v01*x_opposite + v11*x_ratio)*y_ratio;
        
  }
  /**
   * Sphere tracing from source toward destination: each step advances by the field value at the
   * current point, starting with min_r, and the last step is shortened to land on the destination.
   * It returns false as soon as a sample falls below min_r.
   */
  public boolean raycast(float src_x,float src_y,float dst_x,float dst_y,float min_r)
  {
    boolean ret=true;
    float r=min_r;
    float x=src_x;
    float y=src_y;
    float rx=(dst_x-src_x);
    float ry=(dst_y-src_y);
    float l=(float) Math.sqrt(rx*rx+ry*ry);
    float nx=rx/l;
    float ny=ry/l;
    for(;;)
    {
      if(l<r )
      {
        r=l;
      }
      float vx=nx*r,vy=ny*r;
      l-=r;
      x+=vx;
      y+=vy;
      
      
      r=getValue(x,y);
      if(r<min_r )
      {
        ret=false;
        break;
      }
      if(l<=0 )
      {
        break;
      }
    }
      return ret;
  }
 /**
  * Sweeps rays around a point, writes hit points as x,y pairs into rays, and returns the number of
  * points written. Each ray marches by the field value until it meets a zero cell or passes maxr,
  * where it is clipped to maxr. The next direction aims at a texel beside the hit, stepped one
  * texel counterclockwise, and hits landing on that aimed texel are merged so only the last one is
  * kept.
  */
 public int calcRays(float pos_x,float pos_y,float maxr,float[] rays)
  {
	  final int rays_num=rays.length/2;
	  
    float originR=getValue(pos_x,pos_y);
    float nx=1,ny=0;
    int ix=0,iy=1;
    final float fw=m_width;
    final float fwi=(+0.0f)/fw;
    final float fh=m_height;

    // The origin is snapped to the lower corner of its texel.
    float originX=(float)((int)(pos_x*fw))/fw;
    float originY=(float)((int)(pos_y*fh))/fh;
    
    int dest_x=-10,dest_y=-10;

    int index=0;
    int len=0;
    float ox=0,oy=0;
    for(int i=0;i<rays_num;i++ )
    {
      boolean add = true;
      float l=originR;
      float x=originX+l*nx;
      float y=originY+l*ny;
      while(l<maxr )
      {
        int tx=(int)(x*fw);
        int ty=(int)(y*fh);
        float r=m_field[m_width*ty+tx];
        if(r!=0 )
        {
          x+=r*nx;
          y+=r*ny;
          l+=r;
        }else
        {
          if ( (tx==dest_x) && (ty==dest_y) )
          {
            // cas pc : aim on corner 
            add=false;
          }
          break;
        } 
      }
      if ( l>maxr )
      {
        x=originX+maxr*nx;
        y=originY+maxr*ny;
      }
      if ( add )
      {
        if(len>0 )
        {
          rays[index*2]=ox;
          rays[index*2+1]=oy;
          index++;
          len=0;
        }
        
        rays[index*2]=x+(nx*fwi);
        rays[index*2+1]=y+(ny*fwi);
        index++;
        
        ix=0;
        iy=0;

        // 0.7071 is the cosine of 45 degrees, splitting directions into right, left, top and
        // bottom quadrants.
        if(nx>+0.7071f )
        { // right
          iy=+1;
        }else if(nx<-0.7071f )
        { // left
          iy=-1;
        }else if(ny>0 )
        { // top
          ix=-1;
        }else
        { // bottom
          ix=+1;
        }
        dest_x=(int)(x*fw+0.5f)+ix;
        dest_y=(int)(y*fh+0.5f)+iy;
      }else
      {
        
        ox=x+(nx*fwi);
        oy=y+(ny*fwi);
        len++;
        
        dest_x+=ix;
        dest_y+=iy;
      }      
      // delta to dest
      nx=((float)(dest_x))/fw-originX;
      ny=((float)(dest_y))/fh-originY;

      // normalize
      float sq=1.0f/(float)Math.sqrt(nx*nx+ny*ny);
      nx*=sq;
      ny*=sq;
      // Stopping once the direction points almost exactly along +x, the starting direction, ends
      // the sweep after a full turn, unless rays_num is reached first.
      if ( nx>0.999999f ) 
      {
        break;
      }
    }
    // Flushes the last merged point that no later hit wrote out.
    if(len>0 )
    {
      rays[index*2]=ox;
      rays[index*2+1]=oy;
      index++;
    }

    return index;
  }
  public Pixmap CreatePixmap()
  {
    float maxd=0;
    for(int n=0;n<m_height*m_width;n++)
    {
      float d=m_field[n];
      if(maxd<d )
      {
        maxd=d;
      }
    }
    // Values are scaled so the largest maps to 255.
    float scale=255.0f/maxd;
    byte[] encodedData = new byte[18+m_width*m_height];

    /**
     * Encode the field directly as an uncompressed greyscale TGA file
     */
    encodedData[0] = 0; //ID length
    encodedData[1] = 0;//colormaptype
    encodedData[2] = 3; // datatypecode //greyscale, uncompressed
    encodedData[3] = 0;
    encodedData[4] = 0;
    encodedData[5] = 0;
    encodedData[6] = 0;
    encodedData[7] = 0;
    encodedData[8] = 0;
    encodedData[9] = 0;
    encodedData[10] = 0;
    encodedData[11] = 0;
    encodedData[12] = (byte) m_width; // width, low byte first
    encodedData[13] = (byte) (m_width>>8);
    encodedData[14] = (byte) m_height; // height, low byte first
    encodedData[15] = (byte) (m_height>>8);
    encodedData[16] = 8; // bits per pixel
    // Descriptor 32 sets bit 5, marking rows as stored top to bottom to match the field order.
    encodedData[17] = 32; // image descriptor
    encodedData[18] = 0;

    for(int i=0;i<m_height*m_width;i++ )
    {
      encodedData[18+i]=(byte) (m_field[i]*scale);
    }
    Pixmap pixmap;

    try {
      Gdx2DPixmap gdxPixmap = new Gdx2DPixmap(encodedData, 0, encodedData.length, 0);
      pixmap = new Pixmap(gdxPixmap);
    } catch (IOException e) {
      // A decoding failure yields null, so callers must check the result.
      pixmap=null;
      e.printStackTrace();
    }
    return pixmap;
  }
  
}
