/*
 * Runs one play session of the level. Tick is called each frame: it advances the simulation in
 * fixed 1/30 s steps, at a rate set by the speed gear, turns touch edges into panel clicks, wave
 * skips or field selections, refreshes the HUD, then calls Render and finally tests for game over.
 * SelectionCircle turns a touch point into a selected tower, a build site or a targeted minion,
 * and lays out the matching button ring with a spring solver. Render draws everything inside one
 * SpriteBatch begin/end, ordering sprites through a DrawQueue and batching text through the
 * FontManager. World coordinates run from 0 to 1 vertically and from 0 to root_w horizontally, and
 * sel, selectedpanel and waspressed carry touch state from one Tick to the next.
 */
package com.altetro.bugsdefense;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.NumberUtils;
import com.altetro.bugsdefense.screens.ScreenAchievement;
import com.altetro.bugsdefense.tower.Tower;
import com.altetro.bugsdefense.ui.GuiTimer;
import com.altetro.engine.AABB2D;
import com.altetro.engine.Algebra;
import com.altetro.engine.Dictionary;
import com.altetro.engine.DistanceField;
import com.altetro.engine.DrawQueue;
import com.altetro.engine.FontManager;
import com.altetro.engine.FontStream;
import com.altetro.engine.GUIButton;
import com.altetro.engine.GUIPanel;
import com.altetro.engine.Hit;
import com.altetro.engine.Path;
import com.altetro.engine.Sprite;
import com.altetro.engine.SpriteLoader;
import com.altetro.engine.SpriteSheet;
import com.altetro.engine.Transformation;
import com.altetro.engine.vec2;

/**
 * Game class used to handle the game logic and rendering
 *
 */
public class GameLoop {
	static final boolean DEBUG_SHOW_SDF = false;
	public static final float TICKS_PER_SEC = 30.0f;
	/**
	 * Length of one simulation step in seconds. Every system update in Tick receives exactly this
	 * value, so the game speed changes how many steps run per frame, not how long each step is.
	 */
	static final float HZ=1.0f/TICKS_PER_SEC;

	/**
	 * Scaled real time not yet used up by whole steps. It is kept across frames, and while paused
	 * it is neither filled nor drained.
	 */
	float accumulator = 0f;
	/**
	 * Touch state of the previous Tick, used to tell the press frame and the release frame apart
	 * from a held touch.
	 */
	boolean waspressed=false;
	/**
	 * Panel that captured the current press. While it is non-null, dragging does not move the
	 * selection point, and on release its pressed button is clicked.
	 */
	GUIPanel selectedpanel = null;
	/**
	 * Multiplier applied to raw frame time before it enters the accumulator; only ChangeGear sets
	 * it.
	 */
	float m_speed = 1.0f;
	/**
	 * Gear values double as the time panel's button indices, because ButtonClick passes the
	 * pressed index straight to ChangeGear: button 0 pauses, 1 plays and 2 speeds up.
	 */
	static final int GEAR_PAUSE = 0;
	static final int GEAR_NORMAL = 1;
	static final int GEAR_x2 = 2;
	static final int GEAR_x10 = 3;
	/**
	 * Current gear as passed to ChangeGear, compared against the integer gear constants.
	 */
	float m_speed_gear ;
	Texture m_dsftex;
	float targeting_time;
	/**
	 * Selection state for the playing field: the last touch point, the distance-field value and
	 * tower clearance measured there, and whichever tower or minion the touch picked. One instance
	 * is kept in sel, and some methods reach it through that field.
	 */
	class SelectionCircle {
		public boolean tap;
		public boolean touched;
		float touchx,touchy;
		/**
		 * Distance-field sample at the touch point. Above 0.001 the point counts as buildable
		 * ground, and together with distance_tower it bounds the radius of a tower that fits
		 * there.
		 */
		float distance_field;
		/**
		 * Clearance from the touch point to the nearest tower edge, which is the centre distance
		 * minus the radius. A negative value means the point is inside a tower, and 10 stands for
		 * no tower near.
		 */
		float distance_tower;
		Tower selected_tower;
		/**
		 * Minion picked while no tower was selected; Render marks it and shows its stats in the
		 * info panel.
		 */
		Minion override_target = null;
		/**
		 * True when the last touch landed on buildable ground.
		 */
		boolean selection;
		Sprite point;
		/**
		 * Builder button index copied from the builder panel on press.
		 */
		int selected = 0;
		Sprite whitecircle = new Sprite(BugsDefense.getSpriteLoader().get("circle256white"),0.1f,0.1f);
		Sprite bluecircle = new Sprite(BugsDefense.getSpriteLoader().get("circle128blue"),0.1f,0.1f);
		Sprite redcircle = new Sprite(BugsDefense.getSpriteLoader().get("circle128red"),0.1f,0.1f);

		/**
		 * Classifies the current touch point and updates the panels to match. The field is stored
		 * over a unit square while x can reach 2, so x is halved and y flipped before sampling;
		 * points outside 0<x<2, 0<y<1 read as 0. On buildable ground each tower's clearance is
		 * measured: for a tower at (0.8, 0.4) with radius 0.05, a touch at (0.82, 0.43) lies about
		 * 0.036 from its centre, giving clearance -0.014, so that tower is selected and the scan
		 * stops. Off buildable ground only minions are hit-tested, so towers are picked only where
		 * the field is positive.
		 */
		void GetDist2Tower()
		{
			if (touchx > root_w)//clamp to the screen width
				touchx = root_w;
			if (touchx > 0 && touchx < 2 && touchy > 0 && touchy < 1)
				distance_field = dsf.getValue(touchx*0.5f, 1.0f-touchy);
			else
				distance_field = 0;
			selection = distance_field > 0.001f;
				
			// Reset to the far value so the loop keeps the smallest clearance it finds.
			distance_tower = 10;
			if (selection) {
				for (int i = 0; i < GameLevel.m_TowerManager.m_towers.size; i++) {
					Tower tower = GameLevel.m_TowerManager.m_towers.get(i);
					Transformation root = tower.m_mesh.skeleton.get(0).world;
					float dx = touchx - root.x;
					float dy = touchy - root.y;
					float ds2 = dx * dx + dy * dy;
					float ds = (float) Math.sqrt(ds2) - tower.m_dna.radius;
					if (ds < distance_tower) {
						distance_tower = ds;
						if (ds < 0.0f) {
							if (tower != selected_tower)//new tower selected
								SoundManager.Play(SoundManager.snd_detuned_affirm);
							selected_tower = tower;
							override_target = null;
							setInfoPosition(root.x);
							break;
						}
					}
				}
				// A positive minimum means the point is outside every tower, so any earlier
				// selection is dropped.
				if (distance_tower > 0)
					selected_tower = null;
			}else{
				// A minion tap keeps the selected tower, so SelectMinion can hand the minion to
				// that tower as a forced target.
				Minion minion = GameLevel.m_minionmanager.HitTest(touchx,  touchy);
				if (minion!=null){
					SelectMinion(minion);
				}else
					selected_tower=null;
			}
			// Exactly one of the two button rings is shown, or neither when nothing was picked.
			if (selected_tower != null)
				ShowTowerPanel();
			else if (selection )
				ShowBuilderPanel();
			else {
				paneltower.visible = false;
				m_panelbuilder.visible = false;
			}
		}
		/**
		 * Routes a tapped minion. With a tower selected, the minion becomes that tower's override
		 * target, and doing so while paused in a built-in level unlocks the micromanager
		 * achievement. Otherwise it is kept as the circle's own target for the info panel. Either
		 * way the info panel then moves to the side of the screen away from the minion.
		 */
		void SelectMinion(Minion minion) {
			if (sel.selected_tower != null) {
				sel.selected_tower.override_target = minion;
				if (m_speed_gear == GEAR_PAUSE && LevelData.instance.m_data.m_buildin)
					ScreenAchievement.Instance().Unlock(ScreenAchievement.ID_MICROMANAGER);
			}
			else{
				override_target = minion;
			}
			setInfoPosition(minion.m_spinpos.x);

			GameLevel.MarkMinion(minion.mDNA.m_name);
		}
		/**
		 * Places one button per usable action around the selected tower. The first pass counts the
		 * actions whose status is not DONT, seeds that many spring points on a circle of radius
		 * 0.2 around the tower root, and solves them with limits that keep each button's
		 * half-extent inside the screen. The second pass walks the actions in the same order, so
		 * the n-th visible button takes the n-th solved point and DONT buttons are hidden.
		 */
		void ShowTowerPanel()
		{
			paneltower.visible = true;
			m_panelbuilder.visible = false;
	    	Transformation t = selected_tower.m_mesh.GetRootTransformation();
			
			int total = 0;//actions available for given tower
			for (int i = 0; i < Tower.ACTION_NUM; i++)
			{
				int op = selected_tower.GetActionStatus(i);
				if (op != Tower.DONT)
					total++;
			}
			Algebra.SpringSolver spring = new Algebra.SpringSolver(total);
			spring.K1 = 1;
			spring.K2 = 1;
			spring.constrainMinX = paneltower.buttons.get(0).GetAABB().GetExtentX();
			spring.constrainMinY = paneltower.buttons.get(0).GetAABB().GetExtentY();
			spring.constrainMaxX = root_w - spring.constrainMinX;
			spring.constrainMaxY = 1.0f - spring.constrainMinY;
			// Spring rest length of 2.4 button half-widths, slightly more than one full button
			// width.
			spring.R0 = paneltower.buttons.get(0).GetAABB().GetExtentX()*2.4f;
			for (int i = 0; i < total; i++)
			{
				// Points start at equal angles, with sine on x and cosine on y, so point 0 sits
				// straight above the tower. With three actions they start at 0, 120 and 240
				// degrees, the first at (t.x, t.y + 0.2).
				float a = Algebra.PIx2 * i / total;
				float s = MathUtils.sin(a) * 0.2f;
				float c = MathUtils.cos(a) * 0.2f;
				spring.x[i] = t.x + s;
				spring.y[i] = t.y + c;
			}
			spring.Solve();
			
			int n = 0;
			for (int i = 0; i < Tower.ACTION_NUM; i++)
			{
				int op = sel.selected_tower.GetActionStatus(i);
				GUIButton b = paneltower.buttons.get(i);
				if (op != Tower.DONT)
				{
					b.setVisible(true);
					b.SetPosition(spring.x[n], spring.y[n]);
					b.update();
					n++;
				}
				else
				{
					b.setVisible(false);
				}
			}
		}
		/**
		 * Opens the six-button builder ring around the touch point; six matches the length of
		 * towerz, and button i builds towerz[i]. The panel itself moves to the edge opposite the
		 * touch: the right edge when x < 1, the left edge otherwise. The buttons are spread by the
		 * same spring solver as the tower panel, seeded at 60 degree steps, and the info panel is
		 * moved away from the touch.
		 */
		void ShowBuilderPanel() {
			paneltower.visible = false;
			m_panelbuilder.visible = true;
			
			// Panel edge inset of 0.6 button widths, which is 0.066 with the 0.11 button size.
			float gap =BUILDER_BUTTON_SIZE *0.6f;
			m_panelbuilder.SetPosition(touchx<1.?root_w - gap : gap, m_panelbuilder.m_y);
			
			AABB2D aabb = m_panelbuilder.buttons.get(0).GetAABB();
			Algebra.SpringSolver spring = new Algebra.SpringSolver(6);
			spring.K1 = 1;
			spring.K2 = 1;
			spring.constrainMinX = aabb.GetExtentX();
			spring.constrainMinY = aabb.GetExtentY();
			spring.constrainMaxX = root_w - spring.constrainMinX;
			spring.constrainMaxY = 1.0f - spring.constrainMinY;
			spring.R0 = aabb.GetExtentX()*2.4f;
			for (int i = 0; i < 6; i++)
			{
				float a = Algebra.PIx2 * i / 6.0f;
				float s = MathUtils.sin(a) * 0.2f;
				float c = MathUtils.cos(a) * 0.2f;
				spring.x[i] = touchx + s;
				spring.y[i] = touchy + c;
			}
			spring.Solve();

			for(int i=0;i<6;i++) {
				GUIButton b = m_panelbuilder.buttons.get(i);
				b.SetPosition(spring.x[i], spring.y[i]);
				b.update();
			}
			setInfoPosition(touchx);
		}
		/**
		 * Queues the selection overlay at LOW depth. A selected tower gets a white circle showing
		 * its firing range. On buildable ground with a builder button held, the candidate tower's
		 * range is shown plus a blue or red footprint telling whether it fits. Otherwise a blue
		 * circle is drawn whose radius is the smaller of the field value and the tower clearance,
		 * which is the largest tower radius that would fit there.
		 */
		public void draw(SpriteBatch spriteBatch) {
			if (selected_tower!=null){
				float radius = selected_tower.m_dna.radius;
				Transformation root = selected_tower.m_mesh.GetRootTransformation();
				float r = selected_tower.m_dna.range;
				whitecircle.aabb.Set(r);
				whitecircle.SetWorldPosition(root.x, root.y);
				whitecircle.update();
				queue.add(DrawQueue.LOW, whitecircle);
			}else if (selection){
				if (selectedpanel==m_panelbuilder && m_panelbuilder.selected!=-1){
					Tower.TowerDNA dna =GameLevel.m_TowerManager.findDNA(towerz[m_panelbuilder.selected]);
					whitecircle.SetWorldPosition(touchx, touchy);
					whitecircle.aabb.Set(dna.range);
					whitecircle.update();
					queue.add(DrawQueue.LOW, whitecircle);

					Sprite s ;
					// Same fit test that ButtonClick applies when building, so a blue footprint
					// means the build would pass the space check.
					boolean hasSpace = distance_tower > dna.radius && distance_field > dna.radius;
					if (hasSpace)
						s=bluecircle;
					else
						s=redcircle;
					
					s.SetWorldPosition(touchx, touchy);
					s.aabb.Set(dna.radius);
					s.update();
					queue.add(DrawQueue.LOW, s);
				}
				else{
					float r = distance_field < distance_tower ? distance_field : distance_tower;
					Sprite s = bluecircle;
					
					s.SetWorldPosition(touchx, touchy);
					s.aabb.Set(r);
					s.update();
					queue.add(DrawQueue.LOW, s);
				}
			}
		}
	};
	ShapeRenderer shape = new ShapeRenderer();

	/**
	 * Builder button width and height; it also sets the builder panel's edge inset.
	 */
	static float BUILDER_BUTTON_SIZE = 0.11f;

	/**
	 * Builder button order: button i builds the tower type in slot i, and the second tutorial hint
	 * finds its target button by searching this array.
	 */
	static final int[] towerz = new int[] { Tower.TowerDNA.TOWER_CANNON, Tower.TowerDNA.TOWER_FLAK, Tower.TowerDNA.TOWER_LASER,
		Tower.TowerDNA.TOWER_PLANE, Tower.TowerDNA.TOWER_SENTRY, Tower.TowerDNA.TOWER_SLOW };
	/**
	 * Bit set of tower base types 1 through 6. ButtonClick ORs 1 << base type into
	 * m_achievementcheck on every build in a built-in level and unlocks the diversity achievement
	 * when the two are equal, so any bit outside 1..6 keeps them from matching.
	 */
	final int ACHIEVEMENT_CHECK = 0x7e;
	int m_achievementcheck;
	/**
	 * Caches the sprite vertices of a minion's stat card, so the text is laid out again only when
	 * the minion or the anchor changes; each frame just submits the stored stream.
	 */
	public static class MinionInfoCache
	{
		int m_idx;
		Minion m_minion;
		float m_x, m_y;
		/**
		 * SpriteBatch vertex data at 20 floats per character quad. The initial 320 floats hold 16
		 * characters, and the array only grows.
		 */
		float[] m_stream = new float[160 * 2];
		final String DictSTAT_HP = Dictionary.getString(Const.STAT_HP_HINT);
		/**
		 * Grows the stream to fit charcount quads; a smaller request keeps the larger array.
		 */
		void resize(int charcount){
			int size = charcount * 20;
			if (size > m_stream.length)
				m_stream = new float[size];
		}
		/**
		 * Lays out the card from its top-left corner (x, y): the name centred across width, then
		 * HP, armour, speed and attack rows, with labels inset by m on the left and values
		 * right-aligned with the same inset. The name is scaled to fill width, but at most 2x:
		 * with width 0.3 and a name 0.1 long, the scale of 3 is capped to 2, so the name spans 0.2
		 * and starts 0.05 in. m_idx ends as the number of floats written, which draw uses as the
		 * count.
		 */
		public void Update(Minion minion, float x, float y, float width)
		{
			// The text stream is rebuilt only when the minion or the position changes, so width
			// takes effect only on such a change.
			if (minion != m_minion || x != m_x || y != m_y)
			{
				m_minion = minion;
				m_x = x;
				m_y = y;
				String l0 = Dictionary.getString(minion.mDNA.m_name_tag);
				String l1v = Integer.toString(minion.mDNA.maxHP);
				String l2 = Dictionary.getString(Const.STAT_ARMOUR_HINT);
				String l2v = Integer.toString(minion.mDNA.stat_armour);
				String l3 = Dictionary.getString(Const.STAT_SPEED_HINT);
				// Speed is shown as a whole percentage: 0.75 becomes 75, and 0.759 also becomes
				// 75.
				String l3v = Integer.toString((int)(minion.mDNA.speed*100));
				String l4 = Dictionary.getString(Const.STAT_ATTACK_HINT);
				String l4v = Integer.toString(minion.mDNA.damage);
				int len = l0.length() + DictSTAT_HP.length() + l1v.length() + l2.length() + l2v.length() + l3.length() + l3v.length() + l4.length() + l4v.length(); 
				resize(len);
				m_idx = 0;
				FontManager fmgr = BugsDefense.getFontManager();
				float l0w = fmgr.getlength(l0);
				float scale = width/l0w;
				float m = 0.04f;
				if (scale > 2)
					scale = 2;
				m_idx = fmgr.RendererText2Stream(l0.toCharArray(), m_stream, m_idx, x + (width - l0w * scale)*0.5f, y, s_info_color, scale);
				// Moves down two line heights below the name, since the name may be drawn up to
				// twice as tall as the rows.
				y -= fmgr.height * 2.0f;
				m_idx = fmgr.RendererText2Stream(DictSTAT_HP.toCharArray(), m_stream, m_idx, x + m, y, s_info_color, 1.0f);
				m_idx = fmgr.RendererText2Stream(l1v.toCharArray(), m_stream, m_idx, x + width - m - fmgr.getlength(l1v) , y, s_info_color, 1.0f);
				y -= fmgr.height;
				m_idx = fmgr.RendererText2Stream(l2.toCharArray(), m_stream, m_idx, x + m, y, s_info_color, 1.0f);
				m_idx = fmgr.RendererText2Stream(l2v.toCharArray(), m_stream, m_idx, x + width - m - fmgr.getlength(l2v) , y, s_info_color, 1.0f);
				y -= fmgr.height;
				m_idx = fmgr.RendererText2Stream(l3.toCharArray(), m_stream, m_idx, x + m, y, s_info_color, 1.0f);
				m_idx = fmgr.RendererText2Stream(l3v.toCharArray(), m_stream, m_idx, x + width - m - fmgr.getlength(l3v), y, s_info_color, 1.0f);
				y -= fmgr.height;
				m_idx = fmgr.RendererText2Stream(l4.toCharArray(), m_stream, m_idx, x + m, y, s_info_color, 1.0f);
				m_idx = fmgr.RendererText2Stream(l4v.toCharArray(), m_stream, m_idx, x + width - m - fmgr.getlength(l4v), y, s_info_color, 1.0f);
				y -= fmgr.height;
			}
		}
		/**
		 * Submits the stored stream with the font texture, showing whatever the last Update laid
		 * out.
		 */
		public void draw(SpriteBatch spriteBatch)
		{
			spriteBatch.draw(BugsDefense.getFontManager().sheet.m_tex, m_stream, 0, m_idx);
		}
	}
	/**
	 * Packed dark grey used for all info-panel text, at alpha 192 of 255.
	 */
	static final float s_info_color = Color.toFloatBits(26, 26, 26, 192);

	/**
	 * DNA whose strings currently fill m_selected_dna_cache; Render rebuilds the strings only when
	 * the DNA being shown differs.
	 */
	Tower.TowerDNA m_selected_dna = null;
	/**
	 * Info panel strings: label/value pairs in slots 0 to 9 (rate, pierce, price or value, damage,
	 * DPS) and the tower name in slot 10.
	 */
	String m_selected_dna_cache[] = new String[14];
	MinionInfoCache m_MinionInfoCache = new MinionInfoCache();
	/**
	 * Screen aspect ratio, which is the width of the world in height units: 1280x720 gives about
	 * 1.78. It is read once, when the game is created.
	 */
	float root_w = (float) Gdx.graphics.getWidth() / (float) Gdx.graphics.getHeight();

	/**
	 * Simulation steps run this session. 900 steps are 30 s of game time, which takes 15 s of real
	 * time at double speed. The counter also drives the footprint and marker animations.
	 */
	int tick_counter = 0;

	SpellMaster m_SpellMaster;
	DistanceField dsf;
	SelectionCircle sel ;
	Sprite background;
	GuiTimer m_timer;
	Sprite targeter;
	Sprite targeting;
	Sprite m_base;
	GUIPanel paneltime;
	/**
	 * Width of the playing field: the screen minus its right third, where the time panel sits.
	 */
	float field_w;

	GUIPanel m_panelbuilder;
	GUIPanel paneltower;
	GUIPanel m_info_panel;
	NinePatch m_info_nine;

	Sprite live_icon;
	Sprite gold_icon;
	Sprite foot_left;
	Sprite foot_right;
	Sprite wave_icon;
	Sprite waveshadow_icon;
	FontStream wave_text;
	FontStream gold_text;
	FontStream live_text;
	Mesh m_topbackground;
	Utils.MeshFlashing m_redflashing;

	Sprite hint_hand;
	float msg_tutorial0_x;
	float msg_tutorial0_y;
	FontStream msg_tutorial0;
	boolean msg_tutorial0_visible;
	float msg_tutorial1_x;
	float msg_tutorial1_y;
	FontStream msg_tutorial1;
	boolean msg_tutorial1_visible;
	float msg_tutorial2_x;
	float msg_tutorial2_y;
	FontStream msg_tutorial2;
	boolean msg_tutorial2_visible;
	DrawQueue queue ;
	Utils.MeshFullScreen quad;

	/**
	 * Starts the level state before anything reads it, then builds the spawner's first wave from
	 * LevelData's paths, the distance field, the sprites and the panels. The panels must exist
	 * before ChangeGear runs at the end, since it sets frames on the time panel's first three
	 * buttons.
	 */
	GameLoop() {

		SpriteLoader spriteloader= BugsDefense.getSpriteLoader();
		FontManager fontMgr = BugsDefense.getFontManager();
		GameLevel.StartLevel();
		LevelData.instance.StartLevel();
			
		Spawner spawner = GameLevel.m_Spawner;
		spawner.SetPath(LevelData.instance.m_data.m_paths);
		spawner.NextWave();
		spawner.m_trwanie = -10;
		m_SpellMaster = new SpellMaster();
		SpellMaster.s_active = m_SpellMaster;

		dsf = LevelData.instance.m_data.m_field;
		sel = new SelectionCircle();

		// The background's half-extents are half the world size, so centred at (root_w/2, 0.5) it
		// covers the whole screen.
		background = new Sprite(LevelData.instance.m_data.GetSheet(), root_w * 0.5f, 0.5f);
		background.SetWorldPosition(root_w * 0.5f, 0.5f);
		background.setFrame(1);
		background.update();

		m_timer = new GuiTimer(spriteloader.get("zegar"));
		
		targeter = new Sprite (spriteloader.get("targeter"), 0.07f, true);
		targeting = new Sprite (spriteloader.get("targeting"), 0.035f, true);

		m_base = new Sprite (spriteloader.get("andrut"), 0.08f,0.04f);
		Transformation tmp_point = m_base.getSkeleton().world;
		// Reads the end point and direction of the spawner's spline into the base sprite's world
		// transform, which serves here as scratch storage.
		spawner.GetSpline().getPoint(spawner.GetSpline().getLength(), tmp_point);
		// Pushes the base half its height further along the end direction and rotates it to match,
		// so it sits just past the end of the path.
		m_base.SetWorldPosition(tmp_point.x+tmp_point.cos_angle*m_base.aabb.GetExtentY(),tmp_point.y+tmp_point.sin_angle*m_base.aabb.GetExtentY());
		m_base.SetWorldRotation(-tmp_point.sin_angle,tmp_point.cos_angle);
		m_base.update();
		
		final int GM_DARK = LevelData.LEVEL_NIGHT;
		// Night levels get one light, at the base and sized to its half-width; the stencil pass in
		// Render then draws minions only inside lights.
		if (GM_DARK==LevelData.instance.getGameMode() )
			GameLevel.m_minionmanager.AddLight(tmp_point.x, tmp_point.y, m_base.aabb.GetExtentX());
		else
			GameLevel.m_minionmanager.AddLight(0, 0, 100);//large radius lights the whole field
		
		paneltime = new GUIPanel();
		field_w = root_w - 1.0f / 3.0f;
		paneltime.m_x = root_w - 1.0f / 3.0f;

		float spacerScale = 0.025f;
		// Splits the right third, less a spacer, into ten slots. The buttons sit at slots 2, 5 and
		// 8 and are 2.9 slots wide: about 0.0308 per slot, giving x offsets of 0.087, 0.179 and
		// 0.272.
		float w_ButtonSize = (0.33333333f -spacerScale) / 10.0f;

		float runscale = w_ButtonSize * 2.9f;
		float runy = 0.06f;
		paneltime.add(new GUIButton(spriteloader.get("button_time_pause"), w_ButtonSize * 2 + spacerScale, runy, runscale, runscale,Const.PAUSE_HINT,fontMgr));
		paneltime.add(new GUIButton(spriteloader.get("button_time_play"), w_ButtonSize * 5 + spacerScale, runy, runscale, runscale,Const.PLAY_HINT,fontMgr));
		paneltime.add(new GUIButton(spriteloader.get("button_time_forward"), w_ButtonSize * 8 + spacerScale, runy, runscale, runscale,Const.FASTER_HINT,fontMgr));
		paneltime.buttons.get(0).m_scale_selected=1.1f;
		paneltime.buttons.get(1).m_scale_selected=1.1f;
		paneltime.buttons.get(2).m_scale_selected=1.1f;

		paneltime.visible = true;

		float s = 0.1f;
		m_panelbuilder = new GUIPanel();
		m_panelbuilder.m_x = field_w;

		// Initial stacked layout only; ShowBuilderPanel repositions the buttons before the panel
		// is first shown.
		for (int i = 0; i < towerz.length; i++)
		{
			float py = -i * 1.3f * s;
			Tower.TowerDNA dna = GameLevel.m_TowerManager.findDNA(towerz[i]);
			GUIButton button = new GUIButton(spriteloader.get(dna.icon_name), 0, py, BUILDER_BUTTON_SIZE,BUILDER_BUTTON_SIZE,dna.m_hint,fontMgr);
			m_panelbuilder.add(button);
		}
		paneltower = new GUIPanel();
		// Adds exactly one button per action index, the default branch included, so
		// paneltower.buttons.get(i) always belongs to action i, as Tick and ShowTowerPanel assume.
		for (int i = 0; i < Tower.ACTION_NUM; i++)
		{
			switch (i)
			{
			case Tower.ACTION_SELL_GAMEOVER:
			case Tower.ACTION_SELL:
				paneltower.add(new GUIButton(spriteloader.get("button_recycle"),0,0,s,s,Const.ACTION_SELL_HINT,fontMgr));
				break;
			case Tower.ACTION_CLOSE:
				paneltower.add(new GUIButton(spriteloader.get("button_sell"),0,0,s,s,Const.ACTION_CLOSE_HINT,fontMgr));
				break;
			case Tower.ACTION_UPGRADE:
				paneltower.add(new GUIButton(spriteloader.get("button_upgrade"),0,0,s,s,Const.ACTION_UPGRADE_HINT,fontMgr));
				break;
			case Tower.ACTION_STRATEGY_CLOSEST:
				paneltower.add(new GUIButton(spriteloader.get("button_closest"),0,-s*1.3f,s,s,Const.ACTION_STRATEGY_CLOSEST_HINT,fontMgr));
				break;
			case Tower.ACTION_STRATEGY_STRONGEST:
				paneltower.add(new GUIButton(spriteloader.get("button_weak"),0,-s*1.3f,s,s,Const.ACTION_STRATEGY_STRONGEST_HINT,fontMgr));
				break;
			case Tower.ACTION_STRATEGY_FASTEST:
				paneltower.add(new GUIButton(spriteloader.get("button_fastest"),0,-s*2.6f,s,s,Const.ACTION_STRATEGY_FASTEST_HINT,fontMgr));
				break;
			case Tower.ACTION_STRATEGY_WEAKEST:
				paneltower.add(new GUIButton(spriteloader.get("button_weak"),0,-s*2.6f,s,s,Const.ACTION_STRATEGY_WEAKEST_HINT,fontMgr));
				break;
			case Tower.ACTION_STRATEGY_RANDOM:
				paneltower.add(new GUIButton(spriteloader.get("button_random"),0,-s*2.6f,s,s,Const.ACTION_STRATEGY_RANDOM_HINT,fontMgr));
				break;
			case Tower.ACTION_SWITCH_DIRECTION:
				paneltower.add(new GUIButton(spriteloader.get("button_flip"),0,-s*2.6f,s,s,Const.ACTION_SWITCH_DIRECTION_HINT,fontMgr));
				break;
			case Tower.ACTION_SPEED_INC:
				paneltower.add(new GUIButton(spriteloader.get("button_plus"),0,-s*2.6f,s,s,Const.ACTION_SPEED_INC_HINT,fontMgr));
				break;
			case Tower.ACTION_SPEED_DEC:
				paneltower.add(new GUIButton(spriteloader.get("button_minus"),0,-s*2.6f,s,s,Const.ACTION_SPEED_DEC_HINT,fontMgr));
				break;
			case Tower.ACTION_MODE_SLOW:
				paneltower.add(new GUIButton(spriteloader.get("button_mode_slow"),0,-s*2.6f,s,s,Const.ACTION_SPEED_INC_HINT,fontMgr));
				break;
			case Tower.ACTION_MODE_POWER:
				paneltower.add(new GUIButton(spriteloader.get("button_mode_power"),0,-s*2.6f,s,s,Const.ACTION_SPEED_DEC_HINT,fontMgr));
				break;

			case Tower.ACTION_MODE_LIGHT:
				paneltower.add(new GUIButton(spriteloader.get("button_mode_light"),0,-s*2.6f,s,s,Const.ACTION_SPEED_DEC_HINT,fontMgr));
				break;
			default:
				paneltower.add(new GUIButton(spriteloader.get("button"),0,0,s,s,"ACTION"+i,fontMgr));
			}

		}
		m_info_panel = new GUIPanel();
		m_info_nine = new NinePatch(spriteloader.get("panel"),0.90f,0.02f,0.15f,0.5f,0.15f,0.15f);
		
		// HUD row: the icons sit one icon height plus 0.01 below the top, at fixed offsets from
		// the right edge.
		float live_w = 0.033333335f;
		float live_end_y = 1 - live_w - 0.01f;
		live_icon = new Sprite (spriteloader.get("icon_hp"),live_w,live_w);
		live_icon.SetWorldPosition(root_w - 0.12f,live_end_y);
		live_icon.update();
		gold_icon = new Sprite (spriteloader.get("icon_gold"),0.033333335f,0.033333335f);
		gold_icon.SetWorldPosition(root_w - 0.385f,live_end_y);
		gold_icon.update();
		SpriteSheet foot = spriteloader.get("foot");
		foot_left = new Sprite(foot, 0.033333335f, -0.033333335f*foot.getAspect());
		foot_right = new Sprite(foot, 0.033333335f, 0.033333335f*foot.getAspect());

		LevelData.GameplayMode mode = LevelData.gameplaymodes[LevelData.instance.getGameMode()];
		SpriteSheet bug = spriteloader.get(mode.mSprite);
		float iconsize = mode.mSpriteSize;

		wave_icon = new Sprite (bug, iconsize/bug.getAspect(),iconsize);
		wave_icon.SetWorldPosition(root_w - 0.65f,live_end_y);
		wave_icon.update();
		float shadow_colour = NumberUtils.intToFloatColor(0xd0000000) ;
		float WHITE = Color.WHITE.toFloatBits();
		waveshadow_icon = new Sprite (bug, iconsize/bug.getAspect(),iconsize);
		waveshadow_icon.SetWorldPosition(root_w - 0.65f + 0.005f,live_end_y - 0.005f);
		waveshadow_icon.SetColor(shadow_colour);
		waveshadow_icon.update();

		float scale = 2.5f;
		// Each counter starts just right of its icon and is centred on it vertically at 2.5x font
		// size. The sample text only seeds the stream, because Tick sets the real text every
		// frame.
		wave_text = new FontStream(fontMgr, "99/99", wave_icon.getSkeleton().world.x + wave_icon.aabb.GetExtentX() + 0.010f, wave_icon.getSkeleton().world.y - fontMgr.height * scale * 0.5f, Color.GRAY.toFloatBits(), WHITE, scale, 0.005f, -0.005f, shadow_colour);
		gold_text = new FontStream(fontMgr, "9999", gold_icon.getSkeleton().world.x + gold_icon.aabb.GetExtentX() + 0.010f, gold_icon.getSkeleton().world.y - fontMgr.height * scale * 0.5f, Color.YELLOW.toFloatBits(), WHITE, scale, 0.005f, -0.005f, shadow_colour);
		live_text = new FontStream(fontMgr, "999", live_icon.getSkeleton().world.x + live_icon.aabb.GetExtentX() + 0.010f, live_icon.getSkeleton().world.y - fontMgr.height * scale * 0.5f, Color.RED.toFloatBits(), WHITE, scale, 0.005f, -0.005f, shadow_colour);


		// Four-vertex strip behind the top bar, running from x = root_w - 1 to the right edge,
		// with a different packed colour at each end so it shades from left to right. Render draws
		// it as a triangle fan.
		m_topbackground = new Mesh(true,4,0,new VertexAttribute(VertexAttributes.Usage.Position, 2, "a_position"),VertexAttribute.Color());
		float colourR = Float.intBitsToFloat( 0xaa7f7f7f );
		float colourL = Float.intBitsToFloat( 0x007f7f7f );
		float left = root_w - 1.0f;
		float[] vertices = new float[]{
			left, live_end_y - live_w - 0.01f, colourL,
			root_w, live_end_y - live_w - 0.01f, colourR,
			root_w, 1, colourR,				
			left, 1, colourL,				
		};
		m_topbackground.setVertices(vertices);
		// Flash overlay centred on the screen, with a radius of half the screen diagonal so its
		// circle reaches every corner.
		m_redflashing = new Utils.MeshFlashing(root_w*0.5f,0.5f, 0.5f*(float)Math.sqrt(root_w*root_w + 1.0f),32);
		
		SpriteSheet hand = spriteloader.get("hand");
		hint_hand = new Sprite(hand, 0.05f/hand.getAspect(), 0.05f);

		// The first hint sits to the right of the wave timer, at the same height.
		float x = m_timer.m_mesh.skeleton.get(0).world.x;
		msg_tutorial0_x = m_timer.m_mesh.sprites.get(0).aabb.GetExtentX() + x + 0.010f;
		msg_tutorial0_y = m_timer.m_mesh.skeleton.get(0).world.y - fontMgr.height * scale * 0.5f;
		msg_tutorial0 = new FontStream(fontMgr,Dictionary.getString(Const.TUTORIAL0_HINT), msg_tutorial0_x, msg_tutorial0_y, NumberUtils.intToFloatColor(0xff91909a) , NumberUtils.intToFloatColor(0xffffffff), scale, 0.005f, -0.005f, NumberUtils.intToFloatColor(0x7f000000));
		// The first hint shows only on level 0 of a built-in level, in the mode listed last in
		// GameMenu.modes. The second also appears in night mode on level 0.
		final int firstmode = GameMenu.modes[GameMenu.modes.length-1];
		msg_tutorial0_visible = GameLevel.m_selected_level_index==0 && LevelData.instance.getGameMode() == firstmode && LevelData.instance.m_data.m_buildin;

		msg_tutorial1_x = 0.78f;
		msg_tutorial1_y = 0.31f;
		msg_tutorial1 = new FontStream(fontMgr,Dictionary.getString(Const.TUTORIAL1_HINT), msg_tutorial1_x, msg_tutorial1_y, NumberUtils.intToFloatColor(0xff91909a) , NumberUtils.intToFloatColor(0xffffffff), scale, 0.005f, -0.005f, NumberUtils.intToFloatColor(0x7f000000));
		msg_tutorial1_visible = (LevelData.instance.getGameMode() == firstmode || LevelData.instance.getGameMode()==GM_DARK) && GameLevel.m_selected_level_index==0;

		msg_tutorial2_x = 0;
		msg_tutorial2_y = 0;
		// Created at the second hint's spot; Render moves it next to the target builder button on
		// each frame it shows.
		msg_tutorial2 = new FontStream(fontMgr,Dictionary.getString(Const.TUTORIAL2_HINT), msg_tutorial1_x, msg_tutorial1_y, NumberUtils.intToFloatColor(0xff91909a) , NumberUtils.intToFloatColor(0xffffffff), scale, 0.005f, -0.005f, NumberUtils.intToFloatColor(0x7f000000));
		msg_tutorial2_visible = false;
		queue = new DrawQueue();
		ChangeGear(GEAR_NORMAL);
		quad = new Utils.MeshFullScreen();
		BugsDefense.trackEvent(Const.TRACKING_CAT_GAME, Const.TRACKING_ACTION_NEW, LevelData.instance.m_data.GetLevelLabel(),LevelData.instance.getGameMode());

	}

	/** Releases the native meshes and the shape renderer when the next game replaces this one. */
	void dispose(){
		shape.dispose();
		m_topbackground.dispose();
		m_redflashing.dispose();
		quad.dispose();
	}

	/**
	 * Switches screen first, then for built-in levels copies the stored kill and gold totals into
	 * the achievement progress. A session counts as a play only after 900 steps, which is 30 s of
	 * game time.
	 */
	void Exit(int next){
		BugsDefense.SwitchTo(next);
		if ( LevelData.instance.m_data.m_buildin ) {
		//update achievement progress
			int kills = BugsDefense.m_currentUser.GetInt(Const.TOTAL_KILLS, 0);
			ScreenAchievement BadgeMgr = ScreenAchievement.Instance();
			BadgeMgr.SetCurrentAchievementProgress( ScreenAchievement.ID_KILL9999 , kills);
			BadgeMgr.SetCurrentAchievementProgress( ScreenAchievement.ID_KILL53596 , kills);
			int total_gold_earn = BugsDefense.m_currentUser.GetInt(Const.TOTAL_GOLD, 0);
			BadgeMgr.SetCurrentAchievementProgress( ScreenAchievement.ID_COLLECT_10000 , total_gold_earn);
			BadgeMgr.SetCurrentAchievementProgress( ScreenAchievement.ID_COLLECT_1000000 , total_gold_earn);
			if(tick_counter>30*30) {//more than half minute played
				int plays = BugsDefense.m_currentUser.Inc(Const.SAVEGAME_PLAYS, 1);
				ScreenAchievement award = ScreenAchievement.Instance();
				award.SetCurrentAchievementProgress(ScreenAchievement.ID_PLAY_10, plays);
				award.SetCurrentAchievementProgress(ScreenAchievement.ID_PLAY_100, plays);
				award.SetCurrentAchievementProgress(ScreenAchievement.ID_PLAY_1000, plays);
				award.SetCurrentAchievementProgress(ScreenAchievement.ID_PLAY_10000, plays);
			}
		}
	}
	/**
	 * One frame of the session, in this order: simulate, handle touch, refresh panel state and HUD
	 * text, Render, check for game over, clean up spells.
	 */
	void Tick(SpriteBatch spriteBatch,Input input) {
		Spawner spawner = GameLevel.m_Spawner;
		boolean updategl = false;//set when at least one tick ran; visible objects then refresh via Updategl()
		
		if (m_speed_gear!=GEAR_PAUSE){
			float deltaTime = Gdx.graphics.getRawDeltaTime();
			accumulator += m_speed * deltaTime;
			// fixed step of 1/30 s; m_speed scales how fast the accumulator fills
			while (accumulator > HZ) {
				tick_counter++;
				accumulator -= HZ;
				spawner.Update(HZ, GameLevel.m_minionmanager);
				GameLevel.m_TowerManager.Update(HZ, GameLevel.m_minionmanager);
				m_SpellMaster.Advance(HZ);
				// Lost lives start the red flash from inside the step loop; the flag is cleared
				// only after the loop, further down.
				if ( LevelData.instance.m_live_changed )
					m_redflashing.enable();
				m_redflashing.Update(HZ);
				updategl = true;
				LevelData.instance.m_history.Tick();
			}
		}
		
		// Exit switches screen, but this frame still renders.
		if (input.back==1) {//back pressed: leave the game
			Exit(BugsDefense.SCREEN_LOOP_END);	
		}
		
		if ( 1==BugsDefense.s_adsstatus && tick_counter > 30*30 )//after 30 sec of play, hide ads
			BugsDefense.HideAds();

		// Both axes are divided by the screen height, so x spans 0..root_w like world coordinates.
		// y is flipped because screen y grows downward.
		float x = (float) Gdx.input.getX() / (float) Gdx.graphics.getHeight();
		float y = 1.0f - (float) Gdx.input.getY() / (float) Gdx.graphics.getHeight();
			if (Gdx.input.isTouched())
			{
				// On the press frame, the first hit among the timer, tower panel, time panel and
				// builder panel captures the press, checked in that order. A miss leaves
				// selectedpanel null, so the touch goes to the field.
				if ( !this.waspressed ){
					selectedpanel = null;//touching to area outside also deselects
					if ( this.paneltower.visible && this.sel.selected_tower != null && this.sel.selected_tower.hitTest(x,y) )
						SoundManager.Play(SoundManager.snd_click);
					if (this.m_timer.IsVisible() && this.m_timer.IsPointInside(x, y)) {
						this.m_timer.m_selected = true;
					} else if ( this.paneltower.poke(x, y)!=GUIPanel.POINT_OUTSIDE) {
						this.selectedpanel = this.paneltower;
					} else if ( this.paneltime.poke(x, y)!=GUIPanel.POINT_OUTSIDE) {
						this.selectedpanel = this.paneltime;
					} else if (this.m_panelbuilder.visible) {
						if ( this.m_panelbuilder.poke(x, y)!=GUIPanel.POINT_OUTSIDE)
						{
							this.selectedpanel = this.m_panelbuilder;
							this.sel.selected = this.m_panelbuilder.selected;
						}
						else if (this.m_panelbuilder.selected != -1)
						{//forwards pointer to panel
							this.sel.selected = this.m_panelbuilder.selected;
						}
					}
				}//initial button click started
				this.waspressed = true;
				// While the touch is held without a captured panel, the selection point follows
				// the finger and is reclassified every frame.
				if (this.selectedpanel == null && ! this.m_timer.m_selected )
				{
					this.sel.touchx = x;
					this.sel.touchy = y;
					this.sel.GetDist2Tower();
				}
			}// button are down
			else if (this.waspressed)
			{
				// On the release frame, a panel button fires only if the finger is still inside
				// it, and the press state is cleared either way.
				if (this.selectedpanel != null && this.selectedpanel.selected!=-1  )
				{
					if ( this.selectedpanel.buttons.get( this.selectedpanel.selected).IsPointInside(x,y))
						ButtonClick();
					this.selectedpanel.buttons.get( this.selectedpanel.selected).SetPressed(false);
					this.selectedpanel.selected = -1;
					this.selectedpanel = null;
				}
				else if (this.m_timer.m_selected)
				{
					this.m_timer.m_selected = false;
					// Releasing inside the timer starts the next wave at once, paying the timer's
					// reward when it is positive.
					if (this.m_timer.IsPointInside(x, y))
					{
						//skip wave and add reward
						int reward = this.m_timer.CalcReward();
						if (reward > 0)
						{
							LevelData.instance.reward( reward,x, y,true);
							LevelData.instance.m_total_time_gold_earn += reward;
							// Score grows with the square of the reward: a reward of 12 scores
							// 144.
							LevelData.instance.score( reward*reward);
							//Skip tutorial completly
							msg_tutorial0_visible = false;//The tutorial will not show up anymore
							//This one is for impatience
							if (LevelData.instance.m_data.m_buildin && spawner.m_nextwavein - spawner.getTimeBetweenWaves() - spawner.m_trwanie>-0.5f )
								ScreenAchievement.Instance().Unlock(ScreenAchievement.ID_IMPATIENCE);
						}
						spawner.NextWave();
					}
				}

				this.waspressed = false;
			}// or 1 touch

		// Refreshes button states every frame, because gold and tower state change between taps.
		// This branch relies on paneltower being shown only while a tower is selected.
		if (paneltower.visible)
		{
			for (int i = 0; i < Tower.ACTION_NUM; i++)
			{
				int op = this.sel.selected_tower.GetActionStatus(i);
				GUIButton b = this.paneltower.buttons.get(i);
				if (op != Tower.DONT)
				{
					if (Tower.IsActionStrategy(i))
					{
						// Strategy buttons with two frames show frame 0 when the action is DO and
						// frame 1 otherwise; other actions are enabled only when DO.
						if (b.sprite.getFrameCount() > 1)
							b.setFrame(  op==Tower.DO ? 0 : 1); 				
					}
					else
					{
						b.SetColorMask(GUIButton.COLORMASKDEFAULT); 				
						b.setEnabled( op == Tower.DO);
					}
				}
			}
		}else if (this.m_panelbuilder.visible){
			for(int i=0;i<towerz.length;i++) {
				Tower.TowerDNA dna = GameLevel.m_TowerManager.findDNA(towerz[i]);
				// Builder icons follow the same price and space rules that ButtonClick applies.
				boolean hasMoney = dna.price <= LevelData.instance.GetGold();
				boolean hasSpace = this.sel.distance_tower > dna.radius && this.sel.distance_field > dna.radius;
				//icon is gray without money, darkened when there is no space, default otherwise
				GUIButton b = this.m_panelbuilder.buttons.get(i);
					if (!hasMoney)
						b.sprite.SetColor(GUIButton.s_ColorDisabled);
					else if (!hasSpace){
						// Lightness falls with the shortfall: a tower of radius 0.05 with 0.025
						// clearance gives 0.5 + 0.025 * 0.4 / 0.05 = 0.7. Negative clearance goes
						// below 0.5.
						float  f = 0.5f + ( this.sel.distance_tower > this.sel.distance_field ?this.sel.distance_field : this.sel.distance_tower )*0.4f/dna.radius;
						b.sprite.SetColor(Color.toFloatBits(f,f,f,1.0f));
					} else
						b.sprite.SetColor(GUIButton.COLORMASKDEFAULT);
		 }
		}

		if (Gdx.input.isKeyPressed(com.badlogic.gdx.Input.Keys.DPAD_CENTER)){//nudge the selection point along the distance field gradient
			// Both axes step down the field: x directly, and y through the flip, where raising
			// touchy lowers the sampled coordinate. The step is the raw gradient, unscaled.
			vec2 grad = dsf.calcGrad(this.sel.touchx*0.5f, 1.0f - this.sel.touchy);
			this.sel.touchx += -grad.x;
			this.sel.touchy += grad.y;	
		}
		// Losing a life drops double speed back to normal; the other gears are kept.
		if (LevelData.instance.m_live_changed ){
			LevelData.instance.m_live_changed = false;
			if (m_speed_gear == GEAR_x2)
				ChangeGear(GEAR_NORMAL);
		}

		// The wave label is one-based.
		wave_text.SetText( LevelData.instance.GetWaveLabel(spawner.m_WaveNumber + 1) );
		live_text.SetText(LevelData.instance.m_live_txt);
		gold_text.SetText(LevelData.instance.m_gold_txt);
		
		// Picks the base's damage frame from the lives left: 95% shows frame 0, 60% frame 2 and
		// 20% frame 5, since each band needs strictly more than its bound.
		int live = LevelData.instance.getLivePercentage();
		if( live > 90 ) m_base.setFrame(0);
		else if( live > 70 ) m_base.setFrame(1);
		else if( live > 50 ) m_base.setFrame(2);
		else if( live > 30 ) m_base.setFrame(3);
		else if( live > 20 ) m_base.setFrame(4);
		else m_base.setFrame(5);
		
		Render(spriteBatch,updategl,input);
		// Checked after Render so the final frame is drawn. ACTION_SELL_GAMEOVER, the recycle
		// button's index, is applied to every tower.
		if (LevelData.instance.getLive()<=0 ||(spawner.IsGameOver() && GameLevel.m_minionmanager.m_active_minions==0 ))
		{
			Exit(BugsDefense.SCREEN_GAMEOVER_BEGIN);
			GameLevel.m_TowerManager.AllTowersAction(Tower.ACTION_SELL_GAMEOVER);
		}
		// Runs after rendering, once per frame rather than once per step.
		m_SpellMaster.CleanUp();
	}

	/**
	 * Draws one frame. Sprites go into the DrawQueue and are drawn in depth passes, and text is
	 * collected by the FontManager between begin and draw. On night levels a stencil pass limits
	 * minions and spells to lit areas: the lights mark the stencil, a full-screen quad covers the
	 * unlit pixels, and everything queued until the stencil is disabled is drawn only where the
	 * lights were.
	 */
	void Render(SpriteBatch spriteBatch, boolean updategl,Input input) {
		Spawner spawner = GameLevel.m_Spawner;
		MinionManager minionmanager = GameLevel.m_minionmanager;
		GL10 gl = Gdx.gl10;
		spriteBatch.begin();

		queue.reset();
		// The background is drawn without blending since it covers the whole screen; blending is
		// turned back on before the footprints.
		spriteBatch.disableBlending();
		background.draw(spriteBatch);
		spriteBatch.enableBlending();

		drawFoots(spriteBatch);
		// Flushes the batched sprites so they are drawn before the stencil and colour-mask state
		// below changes.
		spriteBatch.flush();

		final int GM_DARK = LevelData.LEVEL_NIGHT;
		if (GM_DARK==LevelData.instance.getGameMode()) {
			gl.glClear(GL20.GL_STENCIL_BUFFER_BIT);
			gl.glEnable(GL20.GL_STENCIL_TEST);
			gl.glClearStencil(0);
			
			// Colour writes are off, so the lights only mark the stencil with 1.
			gl.glColorMask(false,false,false,false);
			
			gl.glStencilFunc(GL20.GL_ALWAYS, 1, 1);
			
			gl.glStencilOp(GL20.GL_KEEP, GL20.GL_KEEP, GL20.GL_REPLACE);
			
			
		    gl.glDisable(GL20.GL_TEXTURE_2D);
			minionmanager.renderLights();//renders stencil
			gl.glEnable(GL20.GL_BLEND);
			
			gl.glColorMask(true,true,true,true);
		   // draw a fullscreen quad
			gl.glStencilFunc(GL20.GL_EQUAL, 1, 1);
			// Later draws leave the stencil as it is.
			gl.glStencilOp(GL10.GL_KEEP, GL20.GL_KEEP, GL10.GL_KEEP);
			gl.glStencilFunc(GL20.GL_EQUAL, 0, 1);
			quad.render();
			// From here the stencil test passes only on lit pixels, for the minions and spells
			// queued next.
			gl.glStencilFunc(GL20.GL_EQUAL, 1, 1);
			gl.glEnable(GL20.GL_TEXTURE_2D);
		}
		
		FontManager fmgr = BugsDefense.getFontManager();
		fmgr.begin();
		for (int i = 0; i < minionmanager.m_MinionsQueue.size; i++)
		{
			Minion minion = minionmanager.m_MinionsQueue.get(i);
			if (!minion.isValid())
				continue;
			// GPU-side data is refreshed only on frames where at least one simulation step ran.
			if (updategl)
				minion.Updategl();
			
			minion.drawToQueue(queue);
			// HP bars appear only while a minion's HP differs from its maximum.
			if (minion.getStatHP() != minion.mDNA.maxHP ){
				// HP bar positions are snapped to whole pixels: at height 720, y 0.5012 becomes
				// 360/720 = 0.5. x is in height units too.
				float y = (float)(int)((minion.m_spinpos.y + minion.mDNA.radius) * (float)Gdx.graphics.getHeight())/ (float)Gdx.graphics.getHeight();
				float x = (float)(int)(minion.m_spinpos.x* (float)Gdx.graphics.getHeight()) / (float)Gdx.graphics.getHeight();
				minion.m_hpbar.current = minion.getStatHP();
				minion.m_hpbar.SetWorldPosition(x,y );
				minion.m_hpbar.update();
				queue.add(DrawQueue.MID, minion.m_hpbar);
			}
		}

		if (GM_DARK==LevelData.instance.getGameMode() ) {
			m_SpellMaster.drawToQueue(queue);
			// In night mode the queue is drawn and flushed while the stencil is on, then reset, so
			// the towers, base and overlays queued afterwards are not clipped.
			queue.draw(spriteBatch);
			spriteBatch.flush();
			gl.glDisable(GL20.GL_STENCIL_TEST);
			queue.reset();
		}
		
		queue.add(DrawQueue.LOW, m_base);
		
		for (int i = 0; i < GameLevel.m_TowerManager.m_towers.size; i++)
		{
			Tower tower = GameLevel.m_TowerManager.m_towers.get(i);
			if (updategl)
				tower.Updategl();
			tower.drawToQueue(queue);
		}
		
		if (GM_DARK!=LevelData.instance.getGameMode() ) {
			m_SpellMaster.drawToQueue(queue);
		}
		// The forced target is the selected tower's override, or otherwise the minion picked
		// without a tower.
		Minion minion = sel.selected_tower != null ? sel.selected_tower.override_target : sel.override_target; // tracking targeted minion
		if (minion!=null && minion.isValid()){
			targeting.SetWorldPosition(minion.m_spinpos.x, minion.m_spinpos.y + targeting.aabb.GetExtentY() + minion.mDNA.radius);
			// The frame advances every 9 steps: step 40 shows frame 40/9 = 4, modulo the frame
			// count.
			targeting.setFrame( (tick_counter/9) % targeting.getFrameCount());// convert to animation time, and divide by time per frame
			targeting.update();
			queue.add(DrawQueue.MAX, targeting);
 		}
		minion = sel.selected_tower != null ? sel.selected_tower.mTarget : null; // tracking targeted minion
		if ( minion!=null && minion.isValid()){
			targeter.SetWorldPosition(minion.m_spinpos.x, minion.m_spinpos.y);
			// The marker is 10% larger than the minion but never smaller than 0.05.
			targeter.aabb.Set(Math.max(0.05f, minion.mDNA.radius * 1.1f));
			targeter.update();
			queue.add(DrawQueue.MAX, targeter);
		}
		
		// sel.draw only queues sprites, so it must run before queue.draw.
		sel.draw(spriteBatch);
		queue.draw(spriteBatch);// draw 3 passes

		paneltime.draw(spriteBatch);
		paneltower.draw(spriteBatch);
		m_panelbuilder.draw(spriteBatch);

		// The hand bobs sideways by sin(time*128)*0.009. The first hint gives way to the second
		// once the builder ring is open with its first button enabled.
		if (msg_tutorial1_visible){
			float px = msg_tutorial1_x + MathUtils.sin(spawner.getTime()*128.0f)*0.009f + 0.01f;
			hint_hand.SetWorldPosition(px,msg_tutorial1_y + fmgr.height * 0.5f * msg_tutorial1.scale);
			hint_hand.update();
			hint_hand.draw(spriteBatch);
			msg_tutorial1.SetWorldPosition(hint_hand.aabb.GetExtentX() + px, msg_tutorial1_y);
			msg_tutorial1.draw(spriteBatch);
			if (m_panelbuilder.visible && m_panelbuilder.buttons.get(0).isEnabled() ){
				msg_tutorial1_visible = false;
				msg_tutorial2_visible = true;
			}
		}else if(msg_tutorial2_visible){
			// The second hint lasts only while the builder ring is open. It points at the slow
			// tower on night levels and at the laser otherwise.
			msg_tutorial2_visible = m_panelbuilder.visible;
			for(int i=0;i<towerz.length;i++) {
				if ( (GM_DARK==LevelData.instance.getGameMode() && towerz[i]==Tower.TowerDNA.TOWER_SLOW)
					||(GM_DARK!=LevelData.instance.getGameMode() && towerz[i]==Tower.TowerDNA.TOWER_LASER)) {
					GUIButton b = this.m_panelbuilder.buttons.get(i);
					msg_tutorial2_x = b.sprite.getSkeleton().world.x + b.GetAABB().GetExtentX();
					msg_tutorial2_y = b.sprite.getSkeleton().world.y - fmgr.height;
					float px = msg_tutorial2_x + MathUtils.sin(spawner.getTime()*128.0f)*0.009f + 0.01f;
					hint_hand.SetWorldPosition(px,msg_tutorial2_y + fmgr.height * 0.5f * msg_tutorial1.scale);
					hint_hand.update();
					hint_hand.draw(spriteBatch);
					msg_tutorial2.SetWorldPosition(hint_hand.aabb.GetExtentX() + px, msg_tutorial2_y);
					msg_tutorial2.draw(spriteBatch);
					break;
				}
			 }
		}
		// The timer is hidden while the spawner does not allow the next wave, and Tick reacts to
		// timer presses only while it is visible.
		m_timer.SetVisible(spawner.canSendNextWave());
		m_timer.Update(spawner.getTime());
		m_timer.draw(spriteBatch);
		if (msg_tutorial0_visible && m_timer.IsVisible() && minionmanager.m_active_minions==0 ){//the hint waits until no minions are left
			float px=msg_tutorial0_x + MathUtils.sin(m_timer.m_t*128.0f )  *0.009f + 0.01f;
			hint_hand.SetWorldPosition(px,msg_tutorial0_y + fmgr.height * 0.5f * msg_tutorial1.scale);
			hint_hand.update();
			hint_hand.draw(spriteBatch);
			msg_tutorial0.SetWorldPosition(hint_hand.aabb.GetExtentX() + px, msg_tutorial0_y);
			msg_tutorial0.draw(spriteBatch);
		}
		// The strip is a raw mesh, so texturing is turned off for it and turned back on before the
		// icons.
		Gdx.gl.glDisable(GL20.GL_TEXTURE_2D);
		Gdx.gl.glEnable(GL20.GL_BLEND);
		m_topbackground.render(GL20.GL_TRIANGLE_FAN);//translucent strip behind the top bar
		Gdx.gl10.glEnable(GL20.GL_TEXTURE_2D);
		gold_icon.draw(spriteBatch);
		live_icon.draw(spriteBatch);
		waveshadow_icon.draw(spriteBatch);
		wave_icon.draw(spriteBatch);


		gold_text.draw(spriteBatch);
		live_text.draw(spriteBatch);
		wave_text.draw(spriteBatch);

		// The tower card shows for a selected tower or a held builder button; otherwise the minion
		// card shows for a picked minion when the touch is not on buildable ground.
		final boolean issel = sel.selected_tower!=null;
		if (issel || (selectedpanel==m_panelbuilder && m_panelbuilder.selected!=-1) ) {

			float px = m_info_nine.getSkeleton().world.x - m_info_nine.aabb.GetExtentX() + 0.040f;
			float py = m_info_nine.getSkeleton().world.y + 6.0f * fmgr.height * 0.5f;

			m_info_nine.draw(spriteBatch);
			
			Tower.TowerDNA dna = issel ? sel.selected_tower.m_dna : GameLevel.m_TowerManager.findDNA(towerz[m_panelbuilder.selected]);
			if (m_selected_dna != dna)
			{
				m_selected_dna = dna;
				m_selected_dna_cache[0] = Dictionary.getString(Const.STAT_RATE_HINT);
				m_selected_dna_cache[1] = Integer.toString((int) m_selected_dna.firerate);
				m_selected_dna_cache[2] = Dictionary.getString(Const.STAT_PIERCE_HINT);
				m_selected_dna_cache[3] = Integer.toString((int) m_selected_dna.armour_flat_reduction);
				int offset = 4;

				if (!issel) {
					m_selected_dna_cache[offset+0] = Dictionary.getString(Const.STAT_PRICE_HINT);
					m_selected_dna_cache[offset+1] = Integer.toString(m_selected_dna.price);
				}
				offset += 2;
				// Damage range: against armour 50, after this tower's penetration, versus no
				// armour, shown as low-high.
				final int dmg0 = Hit.getdamage(m_selected_dna.m_damage, 0, 0, 0);
				final int dmg50 = Hit.getdamage(m_selected_dna.m_damage, 0, 0, Hit.calcArmour(50, 0, m_selected_dna.armour_flat_reduction, Tower.armour_flat_penetration, Tower.armour_percent_penetration));

				m_selected_dna_cache[offset+0] = Dictionary.getString(Const.STAT_DAMAGE_HINT);
				m_selected_dna_cache[offset+1] = new StringBuilder().append(dmg50).append("-").append(dmg0).toString();   
				offset += 2;
				m_selected_dna_cache[offset+0] = Dictionary.getString(Const.STAT_DPS_HINT);
				// DPS divides per-hit damage by firerate and multiplies by 30 steps per second, so
				// firerate counts steps between hits: 20 damage every 15 steps gives 40.
				m_selected_dna_cache[offset+1] = new StringBuilder().append((int) (dmg50*TICKS_PER_SEC/m_selected_dna.firerate)).append("-").append((int) (dmg0*TICKS_PER_SEC/dna.firerate)).toString();
				offset += 2;

				m_selected_dna_cache[offset] = Dictionary.getString(m_selected_dna.m_name_tag);
			}
			// Slots 4, 5 and 9 hold value and live DPS only while a tower is selected, so the cache
			// is dropped then and the builder's preview rebuilds price and DPS range.
			if (issel) {
				m_selected_dna = null;
				m_selected_dna_cache[4] = Dictionary.getString(Const.STAT_VALUE_HINT);
				m_selected_dna_cache[5] = Integer.toString(sel.selected_tower.getValue());
				m_selected_dna_cache[9] = sel.selected_tower.dps > 0 ? Integer.toString(sel.selected_tower.dps) : "";
			}
			// Text is only queued here; fmgr.draw further down emits it.
			fmgr.RendererText2Stream(m_selected_dna_cache[10],m_info_nine.getSkeleton().world.x - fmgr.getlength(m_selected_dna_cache[10]), py, s_info_color, 2.f);
			float col1y = py - fmgr.height;
			float col1x = m_info_nine.getSkeleton().world.x +m_info_nine.aabb.GetExtentX()- 0.040f;
			
			// Five label/value rows, with labels left-aligned at px and values right-aligned at
			// col1x.
			for (int i = 0; i < 5; i++) {
				fmgr.RendererText2Stream(m_selected_dna_cache[i * 2], px, col1y - i * fmgr.height, s_info_color, 1.f);
				fmgr.RendererText2Stream(m_selected_dna_cache[i * 2 + 1], col1x - fmgr.getlength(m_selected_dna_cache[i * 2 + 1]), col1y - i * fmgr.height, s_info_color, 1.f);
			}

			
			// The score row sits two rows below the last stat row, leaving one blank row between
			// them.
			if ( issel ) {
				String s = Integer.toString(sel.selected_tower.getScore());
				fmgr.RendererText2Stream(Dictionary.getString(Const.STAT_SCORE_HINT), px, py -7* fmgr.height, s_info_color, 1);
				fmgr.RendererText2Stream(s, col1x - fmgr.getlength(s), py - 7 * fmgr.height, s_info_color, 1);
			}
		
		}
		else if (!sel.selection && sel.override_target!=null && sel.override_target.isValid()){
			Minion target = sel.override_target;
			float px =m_info_nine.getSkeleton().world.x - m_info_nine.aabb.GetExtentX();
			float py =m_info_nine.getSkeleton().world.y + 5.0f * fmgr.height * 0.5f;
			float extX = m_info_nine.aabb.GetExtentX()*2.0f;
			// The card spans the panel's full width. Its stream is rebuilt only when the target or
			// the anchor changes.
			m_MinionInfoCache.Update(target,px,py,extX);
			m_info_nine.draw(spriteBatch);
			// The card text is drawn after the panel so it lies on top.
			m_MinionInfoCache.draw(spriteBatch);
		}
	
		// Emits all the text queued during this frame.
		fmgr.draw(spriteBatch);
		spriteBatch.end();

		Gdx.gl.glDisable(GL20.GL_TEXTURE_2D);
		Gdx.gl.glEnable(GL20.GL_BLEND);
		// The flash is drawn after the batch ends, over everything else.
		m_redflashing.render();
		
	}

	/**
	 * Animates a footprint trail along every path: six left/right pairs, with pair f lagging 10
	 * steps behind pair f-1 and fading from alpha 255 down to 43 at f = 5. Positions jump 0.15
	 * along the path every 10 steps. The left foot advances 5 steps before the right, and the
	 * right foot starts 0.06 further along. Each print is pushed 0.015 to its own side of the
	 * path, and prints whose point getPoint cannot produce are skipped.
	 */
	void drawFoots(SpriteBatch spriteBatch) {
		for (int i = 0; i < LevelData.instance.m_data.m_paths.size; i++) {
			Path path = LevelData.instance.m_data.m_paths.get(i);
				for (int f = 0; f < 6; f++)//render foot prints
				{
					float shift = 0.015f;
					int tick = tick_counter -f*10;
					int subframe = 0;
					int shade = 255 - (int)(255.0f * (f + subframe/10.0f) / 6.0f);

					if (shade < 0)
						shade = 0;
					// White, with the shade in the alpha byte.
					int color = (shade << 24) | 0xffffff;
					float c = NumberUtils.intToFloatColor(color);
					Transformation leftT = foot_left.getSkeleton().world;
					if (path.getPoint((tick+5)/10 *0.15f, leftT)) {
						leftT.x -= leftT.sin_angle * shift;
						leftT.y += leftT.cos_angle * shift;
						foot_left.SetColor(c);
						foot_left.update();
						foot_left.draw(spriteBatch);
					}
					shift = -shift;
					Transformation rightT = foot_right.getSkeleton().world;
					if (path.getPoint(0.06f+tick/10 *0.15f, rightT)) {
						rightT.x -= rightT.sin_angle * shift;
						rightT.y += rightT.cos_angle * shift;
						foot_right.SetColor(c);
						foot_right.update();
						foot_right.draw(spriteBatch);
					}
				}
		}
	}

	/**
	 * Sets the gear and its matching speed. Repeated fast-forward presses step the speed through
	 * 2, 2.5, 3 and on up to 6; normal resets it to 1 and pause to 0, and unknown gears act as
	 * normal. Tower sounds play only at normal gear, and each time-panel button shows frame 1
	 * while its gear is active.
	 */
	private void ChangeGear(int gear){
		m_speed_gear = gear;
		switch(gear) {
		case GEAR_PAUSE:
			m_speed = 0;
			break;
		case GEAR_NORMAL:
		default:
			m_speed=1;
			break;
		case GEAR_x2:
			if (m_speed < 2)
				m_speed=2;
			else if ( m_speed < 6)
				m_speed+=.5f;
			break;
		case GEAR_x10:
			m_speed=10;
			break;
		}
		Tower.s_CanTowerDoNoise = gear==GEAR_NORMAL;
		//update panel too
		paneltime.buttons.get(0).setFrame(gear!=GEAR_PAUSE?0:1);
		paneltime.buttons.get(1).setFrame(gear!=GEAR_NORMAL?0:1);
		paneltime.buttons.get(2).setFrame(gear==GEAR_x2?1:0);
	}
	public void PanelTimeOnClick(int i)
	{
		ChangeGear(i);
	}

	/**
	 * Runs once, on release over a captured button. The time panel changes gear. The builder
	 * builds the held tower at the touch point when it fits and is affordable. The tower panel
	 * applies the action and closes when the action succeeds.
	 */
	private void ButtonClick() {
		if (selectedpanel == paneltime) {
			SoundManager.Play(SoundManager.snd_click);
			PanelTimeOnClick(paneltime.selected);
		} else if (selectedpanel == m_panelbuilder) {
			Tower.TowerDNA dna =GameLevel.m_TowerManager.findDNA(towerz[m_panelbuilder.selected]);
			boolean hasSpace = this.sel.distance_tower > dna.radius && this.sel.distance_field > dna.radius;
			if (hasSpace) {
				int gold = LevelData.instance.GetGold();
				if (gold >= dna.price) {
					SoundManager.Play(SoundManager.snd_click);
					Tower tower = GameLevel.m_TowerManager.Create(dna, sel.touchx, sel.touchy); 
					LevelData.instance.SetGold(gold - dna.price);
					GameLevel.m_TowerManager.m_towers.add(tower);
					// Reclassifies the point now that a tower stands there; if the tower's root
					// lies at the touch point, it becomes selected and its action ring opens.
					sel.GetDist2Tower();
					if (LevelData.instance.m_data.m_buildin){//tactician: built while paused
						if (m_speed_gear == GEAR_PAUSE) ScreenAchievement.Instance().Unlock(ScreenAchievement.ID_TACTICIAN);
						// Records this build's base-type bit for the diversity check.
						m_achievementcheck |= 1 << dna.getBaseType();
						if (m_achievementcheck==ACHIEVEMENT_CHECK )
							ScreenAchievement.Instance().Unlock(ScreenAchievement.ID_DIVERSITY);
						// Fires only when the tower count is exactly 20, that is, when the 20th
						// tower is added.
						if (GameLevel.m_TowerManager.m_towers.size==20)
							ScreenAchievement.Instance().Unlock(ScreenAchievement.ID_BUILD20TOWERS);
					}
				} else {
					SoundManager.Play(SoundManager.snd_deny2);
				}
			} else {
				SoundManager.Play(SoundManager.snd_wooble);
			}
		} else if (selectedpanel == paneltower) {
			int action = paneltower.selected;

			if (LevelData.instance.m_data.m_buildin && Tower.IsActionStrategy(action) && GEAR_PAUSE==m_speed_gear ){//change strategy during pause
				if (Tower.Action2Strategy(action)!=this.sel.selected_tower.m_strategy )//not selecting already existing
					ScreenAchievement.Instance().Unlock(ScreenAchievement.ID_STRATEGIST);
			}
				
			if (sel.selected_tower.Action(action)) {
				SoundManager.Play(SoundManager.snd_click);
				paneltower.visible = false;
				sel.selected_tower = null;
				sel.selection = false;
			}
		}
	}
	/**
	 * Puts the info panel on the half of the screen away from x. An x past the middle sends it to
	 * 0.15 from the left edge; anything else, NaN included, sends it to 0.15 from the right edge.
	 */
	void setInfoPosition(float x){
		m_info_nine.SetWorldPosition(!(x > root_w*0.5f) ? root_w - 0.150f : 0.150f, 0.5f);
		m_info_nine.update();
	}
}
