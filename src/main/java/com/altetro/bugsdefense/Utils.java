/*
 * Rendering helpers: a debug routine that traces a path as line segments, and three meshes whose
 * vertices each hold x, y and a packed colour. The meshes are a circle fan, a fan whose
 * alternating rim colours fade over a short time-to-live, and a screen-wide quad.
 */
package com.altetro.bugsdefense;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.altetro.engine.Path;
import com.altetro.engine.Transformation;

public class Utils {

    static void DebugDrawLine(Path path) {

        // Created and disposed within the call, so nothing is held between calls.
        ShapeRenderer shape = new ShapeRenderer();
        // Path coordinates are scaled by screen height, making one path unit equal to the screen
        // height in pixels.
        float h =  Gdx.graphics.getHeight();
        shape.begin(ShapeRenderer.ShapeType.Line);
        float length = path.getLength();
        float distance = 0;
        Transformation cur[] = { new Transformation(),new Transformation() };
        int ptr = 0;
        path.getPoint(0,cur[ptr]);

        // alternate between the two points to draw consecutive segments
        while(distance < length) {
            // Samples every 0.01 of path length; the last sample can fall up to 0.01 past the end.
            distance += 0.01f;
            int next = 1 - ptr;
            path.getPoint(distance,cur[next]);
            shape.line(cur[ptr].x*h,cur[ptr].y*h,cur[next].x*h,cur[next].y*h);
            ptr = next;
        }
        shape.end();
        shape.dispose();

    }

    public static class MeshCircle extends Mesh {

        MeshCircle(float x,float y,float r,int n) {

            // n + 2 vertices: the centre plus n + 1 rim points, the last repeating the first to
            // close the fan; n must be positive, since the angles divide by it.
            super(true, n + 1 + 1, 0,
                    new VertexAttribute(VertexAttributes.Usage.Position, 2,"a_position"),
                    VertexAttribute.Color());

            update(x,y,r,n);
        }

        void render() {
            render(GL20.GL_TRIANGLE_FAN);
        }

        void update(float x,float y,float r,int n) {

            float fan[] = new float[(n+1+1)*3];
            float colour = Float.intBitsToFloat(0x7a000000);
            fan[0] = x; fan[1] = y; fan[2] = colour;

            int idx = 3;
            float a;
            for(int i = 0; i <= n; ++i) {
                // Angle 0 gives the top point (x, y + r); with n = 4 the rim goes top, right,
                // bottom, left, top.
                a = (i * 2f*(float)Math.PI)  / n;
                fan[idx] = (float)Math.sin(a)*r + x;
                fan[idx + 1] = (float)Math.cos(a)*r + y;
                fan[idx+2] = colour;
                idx += 3;
            }
            setVertices(fan);
        }

    }

    public static class MeshFlashing extends Mesh  {

        int m_n;
        float fan[];

        static final float max = 0.5f;

        static final float colour[] = { Float.intBitsToFloat(0x7a000000),
                Float.intBitsToFloat(0x7a0000FF) };

        /**
         * Set by enable; -1 means hidden, and render and Update do nothing while it is negative.
         */
        private float ttl;

        MeshFlashing(float x,float y,float r,int n) {

            super(true, n + 1 + 1, 0,
                    new VertexAttribute(VertexAttributes.Usage.Position, 2,"a_position"),
                    VertexAttribute.Color());

            m_n = n;

            fan = new float[(n+1+1)*3];
            fan[0] = x; fan[1] = y; fan[2] = Float.intBitsToFloat(0);

            int idx = 3;
            float a;
            for(int i = 0; i <= n; ++i) {
                a = (i * 2f*(float)Math.PI)  / n;
                fan[idx] = (float)Math.sin(a)*r + x;
                fan[idx + 1] = (float)Math.cos(a)*r + y;
                fan[idx+2] = colour[i%2];
                idx += 3;
            }
            setVertices(fan);
            ttl = -1;
        }

        void render() {
           if (ttl < 0)
               return;
            render(GL20.GL_TRIANGLE_FAN);
        }

        void enable() {
            ttl = max;
        }

        /**
         * ttl falls by ms each call; once it is below zero the fan stops rendering, so it lasts
         * 0.5 units after enable.
         */
        void Update(float ms) {

            if (ttl < 0)
                return;

            ttl -= ms;
            // fade the alternating rim vertices as ttl runs out
            float colour[] = { Float.intBitsToFloat(0x7a000000),
                    Float.intBitsToFloat(0x7a000000 + (int) (255*ttl/max))
            };

            // The second colour's low byte scales with the remaining ttl, 255 at 0.5 and 127 at
            // 0.25; odd rim indices get it and even ones the fixed colour, while the centre at
            // index 0 is left untouched.
            for(int i = 1; i <= m_n+1; ++i)
                fan[i*3+2] = colour[i%2];

            setVertices(fan);
        }

    }

    public static class MeshFullScreen extends Mesh {

        MeshFullScreen() {

            super(true, 4, 0,
                    new VertexAttribute(VertexAttributes.Usage.Position, 2,"a_position"),
                    VertexAttribute.Color());

            // Width in height units (1920×1080 gives about 1.78), so the quad spans the screen in
            // the units DebugDrawLine uses; it is computed once, at construction.
            float w = (float)Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
            float colour = Float.intBitsToFloat(0xAA000000);

            float data[] = {
                    0,0,colour,
                    w,0,colour,
                    w,1,colour,
                    0,1,colour
            };

            setVertices(data);
        }

        void render() {
            render(GL20.GL_TRIANGLE_FAN);
        }

    }



}
