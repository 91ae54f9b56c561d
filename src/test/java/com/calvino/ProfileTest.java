/*
 * Tests the profile module built from ProfilePackage on a fresh context. It checks the default
 * constants, switching profiles, that deleting web profiles resolves false, the format of a new
 * salt, and that hash matches PBKDF2WithHmacSHA256 computed here with 120,000 iterations and a
 * 256-bit key, written as lowercase hex.
 */
package com.calvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvino.profile.ProfileModule;
import com.calvino.profile.ProfilePackage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
  private ProfileModule profile;

  @Before
  public void start() {
    ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    profile = (ProfileModule) new ProfilePackage().createNativeModules(context).get(0);
  }

  @Test
  public void constantsAndSwitching() throws Exception {
    // The module starts on profile "default" with separateWebData off.
    assertEquals(Map.of("current", "default", "separateWebData", false), profile.getConstants());
    profile.switchTo("work");
    assertEquals("work", profile.getConstants().get("current"));
    for (String id : new String[] {"default", "work"}) {
      Js deleted = new Js();
      profile.deleteWebProfile(id, deleted);
      // Deleting either profile resolves false in this setup.
      assertEquals(false, deleted.await().value);
    }
  }

  @Test
  public void saltAndHash() throws Exception {
    Js salt = new Js();
    profile.newSalt(salt);
    // 32 lowercase hex digits, which is 16 bytes of salt.
    assertTrue(((String) salt.await().value).matches("[0-9a-f]{32}"));
    Js hash = new Js();
    profile.hash("secret", "0aff", hash);
    // The salt "0aff" is used as the UTF-8 bytes of the text, not as hex-decoded bytes.
    byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(
        new PBEKeySpec("secret".toCharArray(), "0aff".getBytes(StandardCharsets.UTF_8), 120_000, 256)).getEncoded();
    StringBuilder hex = new StringBuilder();
    for (byte b : expected) hex.append(String.format("%02x", b));
    assertEquals(hex.toString(), hash.await().value);
  }
}
