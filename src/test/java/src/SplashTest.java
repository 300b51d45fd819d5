/*
 * Follows the scenes after the sound screen in order: splash, logo, then cinematic, checking
 * timing, the loaded sprite, the music track and menu spacing.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SplashTest
{
    @Test
    public void splashLogoAndCinematicFollowInTurnWithTheirSheets() throws Exception
    {
        GameCanvas canvas = Phone.run("default-lang: 0\n");

        Phone.press(canvas, GameCanvas.KEY_NUM5);

        long start = System.currentTimeMillis();

        assertTrue(Phone.waitFor(() -> canvas.state == Phone.SCENE_LOGO, 5000));

        // The splash must last at least four seconds, so the logo may appear no earlier than 4000
        // ms after the key press.
        assertTrue(System.currentTimeMillis() - start >= 4000);

        assertNotNull(GameCanvas.loadSprite);

        assertTrue(Engine.isMusicPlaying(0));

        assertTrue(Phone.waitFor(() -> canvas.state == GameCanvas.SCENE_CINEMATIC, 5000));

        assertEquals(24, GameCanvas.menuSpanY);

        assertTrue(Engine.isMusicPlaying(1));
    }
}
