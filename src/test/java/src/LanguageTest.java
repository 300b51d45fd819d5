/*
 * Checks that the language picked on the first-run language screen reloads the texts.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LanguageTest
{
    @Test
    public void theLanguagePickedOnAFirstRunSwitchesTheTexts() throws Exception
    {
        GameCanvas canvas = Phone.run("");

        assertEquals(Phone.SCENE_LANGUAGE, canvas.state);

        // With no language saved or given, table 0 is loaded for the language screen.
        assertEquals("Play", Engine.getText(102));

        Phone.press(canvas, GameCanvas.KEY_NUM8);

        Phone.press(canvas, GameCanvas.KEY_NUM5);

        assertTrue(Phone.waitFor(() -> canvas.state == Phone.SCENE_SOUND, 2000));

        assertEquals("Jugar", Engine.getText(102));
    }
}
