/*
 * Loads a fixed list of sound files once and plays them by index, throttling repeats of the same
 * sound. The snd_ constants index files, sounds and playtime in parallel, so they must stay in the
 * same order as the files array. Create has to run before Play, since Play reads arrays that
 * Create allocates.
 */
package com.altetro.bugsdefense;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

public final class SoundManager {
  static Array<Sound> sounds;

  public final static int snd_chaching = 0;
  public final static int snd_coins = 1;
  public final static int snd_click = 2;
  public final static int snd_coin1 = 3;
  public final static int snd_detuned_affirm = 4;
  public final static int snd_splat = 5;
  public final static int snd_laser = 6;
  public final static int snd_sentry = 7;
  public final static int snd_sentry_overheat = 8;
  public final static int snd_slow = 9;
  public final static int snd_canon = 10;
  public final static int snd_plane = 11;
  public final static int snd_flak = 12;
  public final static int snd_wooble = 13;
  public final static int snd_deny2 = 14;
  public final static int snd_upgrade = 15;
  public final static int snd_crumk = 16;

  static String[] files = { "data/snd_chaching.ogg", "data/snd_coins.ogg", "data/snd_click.ogg", "data/snd_coin1.ogg", "data/snd_detuned_affirm.ogg", "data/snd_splat.ogg", "data/snd_laser.ogg", "data/snd_sentry.ogg", "data/snd_sentry_overheat.ogg", "data/snd_slow.ogg", "data/snd_canon.ogg", "data/snd_plane.ogg", "data/snd_flak.ogg", "data/snd_wooble.ogg", "data/snd_deny2.ogg", "data/snd_upgrade.ogg", "data/snd_crumk.ogg" };
  static long[] playtime;
  static boolean mute=false;

  static void Create() {
    sounds = new Array<Sound>();
    for(int i=0;i<files.length;i++) {
      sounds.add(Gdx.audio.newSound(Gdx.files.internal(files[i])));
    }
    playtime = new long[sounds.size];
  }

  public static void Play(int snd) {
    // While muted, playtime is left unchanged, so unmuting does not delay the next play.
    if (!mute) {
      long t = TimeUtils.millis();
      // A sound replays only if more than 100 ms have passed since its last play. Example: last
      // played at 1000 ms, a call at 1080 is dropped and a call at 1101 plays. Zero-initialised
      // times let the first call through.
      if (t > playtime[snd] + 100) {
        Sound sound = sounds.get(snd);
        sound.play();
        playtime[snd] = t;
      }
    }
  }
}
