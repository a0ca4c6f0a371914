/*
 * Stores a 2D rotation by its half angle, with z the sine and w the cosine of half the angle, so
 * getangle recovers it as 2·atan2(z, w). slerp blends two spinors into out and returns b unchanged
 * when their dot is above 1 or at most −1.
 */
package com.altetro.engine;

import com.badlogic.gdx.math.MathUtils;

public class Spinor
{
	public float z,w;
	
	Spinor()
	{}
	
	Spinor Set(float new_z,float new_w)
	{
		z=new_z;
		w=new_w;
		return this;
	}
	
	public Spinor setFromAngle(float angle)
	{
	      // Example: an angle of π/2 gives z and w both about 0.707, and getangle returns π/2.
	      float l_halfangle = 0.5f*angle;
	      float l_sin = MathUtils.sin(l_halfangle);
	      float l_cos = MathUtils.cos(l_halfangle);
	      return Set((l_sin),(l_cos));
	}

	float dot(Spinor other) { return z*other.z + w*other.w; }
	void flip() { z=-z; w=-w; }

	void normalise()
	{ 
	   float scale = ((float) (1.0 / Math.sqrt((w*w+z*z)))); 
	   w *= scale; 
	   z *= scale; 
	}

	float getangle() { 
		return 2.0f*(float) Math.atan2(z, w);
	}

	public void slerp(Spinor a,Spinor b, float t, Spinor out)
	{  
		 double ratioA,ratioB;  
		 float cosHalftheta = a.dot(b); 


		 if(cosHalftheta>1 || cosHalftheta <= -1)
		 {
			 out.w=b.w;
			 out.z=b.z;
			 return;
		 }
		 
		 double halfTheta = Math.acos(cosHalftheta);  
		 double sinHalfTheta = Math.sqrt(1.0 - cosHalftheta*cosHalftheta); 
		 
		 // nearly parallel: fall back to a linear blend
		 if ((Math.abs(sinHalfTheta)) < 0.001) 
		 {
			 out.w = a.w + (b.w - a.w)*t;
			 out.z = a.z + (b.z - a.z)*t;
			 return;
		 }
		 
		 ratioA = Math.sin((1.0f-t)*halfTheta) / sinHalfTheta;
		 ratioB = Math.sin(t*halfTheta) / sinHalfTheta;

		 out.w=(float) (a.w * ratioA + b.w*ratioB);
		 out.z=(float) (a.z * ratioA + b.z*ratioB);
	}

	/**
	 * For a unit spinor of angle a, these give sin a and −cos a.
	 */
	float getnx() { return 2.f*w*z; }
	float getny() { return 2.f*z*z - 1.f; }
}
