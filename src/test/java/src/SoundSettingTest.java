/*
 * Checks that the language and sound choices from one run persist: a second run with empty JAD
 * properties must open straight at the splash, with the saved language's text and sound still
 * disabled.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundSettingTest
{
    @Test
    public void theSoundPickIsSavedAndALaterStartSkipsBothChoices() throws Exception
    {
        GameCanvas canvas = Phone.run("default-lang: 1\n");

        Phone.press(canvas, GameCanvas.KEY_NUM8);

        Phone.press(canvas, GameCanvas.KEY_NUM5);

        assertTrue(Phone.waitFor(() -> canvas.state == Phone.SCENE_SPLASH, 2000));

        // The new start has no default-lang: the language comes from the record.
        GameCanvas again = Phone.run("");

        assertEquals(Phone.SCENE_SPLASH, again.state);

        // Text 102 reads "Jugar" here only if language 1 was restored from the record.
        assertEquals("Jugar", Engine.getText(102));

        assertFalse(Engine.soundEnabled);
    }
}
