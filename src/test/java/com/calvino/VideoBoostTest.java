/*
 * Tests the volume boost that VideoBoost applies to video players through a LoudnessEnhancer on
 * each player's audio session. Players reach it through the video manager's create and remove
 * callbacks, and the gain can be set directly or through the WFRemote module. The boost is capped
 * at 2000, a negative value disables it, and removing a player releases its effect. VideoBoost and
 * the manager are single objects shared by every test, so @Before removes leftover players and
 * resets the gain.
 */
package com.calvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.LoudnessEnhancer;

import com.brentvatne.react.ReactNativeVideoManager;
import com.calvino.remote.RemoteControlModule;
import com.calvino.remote.VideoBoost;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VideoBoostTest {
  /** A player with an audio session, as the video library makes them. */
  public static class Player {
    /**
     * Gives the plugin an audio session id to build the enhancer on.
     */
    public int getAudioSessionId() {
      return 7;
    }
  }

  /**
   * A single manager for the run, so plugins registered on it remain across tests.
   */
  private final ReactNativeVideoManager players = ReactNativeVideoManager.Companion.getInstance();

  @Before
  public void start() {
    // VideoBoost is one object for the whole run: drop the players of other tests.
    for (String id : new String[] {"p1", "p3"}) players.onInstanceRemoved(id, new Object());
    // Zero resets the gain that an earlier test left.
    VideoBoost.INSTANCE.set(0);
  }

  /** The one live effect (Robolectric's audio effect shadow does not list them). */
  private LoudnessEnhancer effect() {
    // Reads the private map by reflection, because this is the only way to see the effects, and
    // checks that exactly one player is attached.
    Map<String, LoudnessEnhancer> live = ReflectionHelpers.getField(VideoBoost.INSTANCE, "enhancers");
    assertEquals(1, live.size());
    return live.values().iterator().next();
  }

  @Test
  public void newPlayersGetTheBoostUntilRemoved() {
    VideoBoost.INSTANCE.set(600);
    Player player = new Player();
    players.onInstanceCreated("p1", player);
    assertEquals(600, effect().getTargetGain(), 0.01);
    assertTrue(effect().getEnabled());
    VideoBoost.INSTANCE.set(2500);
    // A boost of 2500 is capped, so the target gain reads 2000.
    assertEquals(2000, effect().getTargetGain(), 0.01);
    VideoBoost.INSTANCE.set(-300);
    // A negative boost leaves the effect disabled.
    assertFalse(effect().getEnabled());
    AudioEffect live = effect();
    players.onInstanceRemoved("p1", player);
    assertTrue(((Map<?, ?>) ReflectionHelpers.getField(VideoBoost.INSTANCE, "enhancers")).isEmpty());
    // Once removed, the effect has been released, so calling it throws IllegalStateException.
    assertThrows(IllegalStateException.class, live::getEnabled);

    // A plain Object offers no audio session, so attaching fails; a warning is logged under
    // WFBoost and nothing is thrown.
    players.onInstanceCreated("p2", new Object());
    assertTrue(ShadowLog.getLogsForTag("WFBoost").get(0).msg.contains("Couldn't attach"));
  }

  @Test
  public void volumeBoostFromJsIsClamped() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    RemoteControlModule remote = (RemoteControlModule) ((MainApplication) activity.getApplication())
        .getReactHost().getCurrentReactContext().getNativeModule("WFRemote");
    players.onInstanceCreated("p3", new Player());
    // The JS-facing setter reaches the same VideoBoost and is capped the same way.
    remote.setVolumeBoost(2500);
    assertEquals(2000, effect().getTargetGain(), 0.01);
    assertTrue(effect().getEnabled());
  }
}
