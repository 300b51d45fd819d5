/*
 * Checks how the default-lang JAD property picks the first screen: a number selects that language
 * and jumps to the sound screen, and anything else shows the language screen.
 */
package src;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
    @Test
    public void aJadWithDefaultLangSkipsTheLanguageScreen() throws Exception
    {
        GameCanvas canvas = Phone.run("default-lang: 1\nFacebook: 1\n");

        assertEquals(Phone.SCENE_SOUND, canvas.state);

        assertEquals("${project.version}", Engine.appVersion);

        assertEquals(1, Engine.facebookMode);

        assertEquals("Jugar", Engine.getText(102));
    }

    @Test
    public void aDefaultLangThatIsNoNumberLeavesTheChoiceToTheUser() throws Exception
    {
        GameCanvas canvas = Phone.run("default-lang: x\n");

        // "x" is not a number, so no language is chosen, and text 96 is expected to read
        // "English".
        assertEquals(Phone.SCENE_LANGUAGE, canvas.state);

        assertEquals("English", Engine.getText(96));
    }
}
