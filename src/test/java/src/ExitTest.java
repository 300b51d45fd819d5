/*
 * Drives the cinematic menu's Exit entry and the host's destroy call, and checks that each ends
 * the MIDlet or its music.
 */
package src;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    @Test
    public void exitFromTheMenuEndsTheMIDlet() throws Exception
    {
        GameCanvas canvas = Phone.run("default-lang: 0\n");

        canvas.setState(GameCanvas.SCENE_CINEMATIC);

        Phone.press(canvas, GameCanvas.KEY_NUM5);

        Phone.press(canvas, GameCanvas.KEY_NUM5);

        // Two presses of 5 pass the two pages; 8 moves the selection to Exit, and 5 picks it.
        Phone.press(canvas, GameCanvas.KEY_NUM8);

        Phone.press(canvas, GameCanvas.KEY_NUM5);

        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet);
    }

    @Test
    public void exitFromTheHostStopsAllSound() throws Exception
    {
        GameCanvas canvas = Phone.run("default-lang: 0\n");

        canvas.setState(GameCanvas.SCENE_CINEMATIC);

        assertTrue(Engine.isMusicPlaying(1));

        // The host's destroy must stop the music the cinematic started.
        MIDletBridge.getMIDletAccess().destroyApp(true);

        assertNull(Engine.soundPlayer);
    }
}
