/*
 * Plays a game by the phone's keys in one emulator shared by the class, setting game fields
 * directly to reach hits, level ends and losses, and checks ship, shots, levels, scene changes and
 * pause.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Each game starts in its level transition, while update leaves the game alone; the tests set
 * the game up then, and end the transition last.
 */
public class GameTest
{
    /**
     * Started once, through splash and logo to the cinematic; every test reuses it.
     */
    private static GameCanvas canvas;

    @BeforeClass
    public static void startPhone() throws Exception
    {
        canvas = Phone.toCinematic();
    }

    private static GameScreen newGame()
    {
        canvas.setState(Phone.SCENE_GAME);

        // The game made for the new scene is read back from GameScreen.current.
        return GameScreen.current;
    }

    @Test
    public void playFromTheMenuReachesTheGame() throws Exception
    {
        canvas.setState(GameCanvas.SCENE_CINEMATIC);

        Phone.press(canvas, GameCanvas.KEY_NUM5);

        Phone.press(canvas, GameCanvas.KEY_NUM5);

        Phone.press(canvas, GameCanvas.KEY_NUM5);

        // Play is the first entry, so the third press asks for the release scene, which then goes
        // on to the game.
        assertEquals(GameCanvas.SCENE_RELEASE, canvas.state);

        assertTrue(Phone.waitFor(() -> canvas.state == Phone.SCENE_GAME, 2000));

        // create sets the level to 0 and startLevel counts it up to 1.
        assertEquals(1, GameScreen.levelIndex);
    }

    @Test
    public void aHeldArrowMovesTheShipAndItsReleaseStopsIt() throws Exception
    {
        GameScreen game = newGame();

        game.transitionTime = 0;

        int x = game.shipX;

        canvas.keyPressed(GameCanvas.KEY_NUM6);

        assertTrue(Phone.waitFor(() -> game.shipX > x, 1000));

        canvas.keyReleased(GameCanvas.KEY_NUM6);

        Thread.sleep(50);

        int stopped = game.shipX;

        Thread.sleep(200);

        assertEquals(stopped, game.shipX);
    }

    @Test
    public void liftingThePointerReleasesHeldKeys() throws Exception
    {
        GameScreen game = newGame();

        game.transitionTime = 0;

        canvas.keyPressed(GameCanvas.KEY_NUM4);

        canvas.keyPressed(GameCanvas.KEY_NUM2);

        canvas.pointerReleased(0, 0);

        assertFalse(GameCanvas.isKeyHeld(GameCanvas.PRESS_LEFT | GameCanvas.PRESS_UP));
    }

    @Test
    public void aShotDestroysAnEnemy() throws Exception
    {
        GameScreen game = newGame();

        int[] enemy = (int[]) game.enemies.elementAt(0);

        // fire aims at shipX plus half a ship, 8 pixels, the middle of this 16-pixel enemy; its
        // one hit point falls to the power-1 shot.
        game.shipX = enemy[0];

        int count = game.enemies.size();

        game.transitionTime = 0;

        Phone.press(canvas, GameCanvas.KEY_NUM5);

        assertTrue(Phone.waitFor(() -> game.enemies.size() == count - 1, 3000));

        assertTrue(game.shots.isEmpty());
    }

    @Test
    public void theChargeGrowsWithTheTimeNineIsHeld() throws Exception
    {
        GameScreen game = newGame();

        game.transitionTime = 0;

        canvas.keyPressed(GameCanvas.KEY_NUM9);

        canvas.keyReleased(GameCanvas.KEY_NUM9);

        // Released at once the charge is near 0 ms, so power is 1 + 0 / 500 = 1.
        assertEquals(1, ((int[]) game.shots.lastElement())[2]);

        canvas.keyPressed(GameCanvas.KEY_NUM9);

        Thread.sleep(1200);

        canvas.keyReleased(GameCanvas.KEY_NUM9);

        int power = ((int[]) game.shots.lastElement())[2];

        // About 1200 ms gives 1 + 1200 / 500 = 3; frame timing leaves room either side.
        assertTrue(power > 1 && power < 5);

        canvas.keyPressed(GameCanvas.KEY_NUM9);

        Thread.sleep(3000);

        canvas.keyReleased(GameCanvas.KEY_NUM9);

        // 3000 ms would give 1 + 6 = 7, held to 5 by the cap.
        assertEquals(5, ((int[]) game.shots.lastElement())[2]);
    }

    @Test
    public void clearingTheEnemiesReachesTheNextLevelAndTheLastEndsTheGame() throws Exception
    {
        GameScreen game = newGame();

        game.enemies.removeAllElements();

        game.transitionTime = 0;

        // The new level's transition is the last thing it sets up.
        assertTrue(Phone.waitFor(() -> game.transitionTime > 0, 1000));

        assertEquals(2, GameScreen.levelIndex);

        assertTrue(Engine.isMusicPlaying(2));

        // Level 2 sets up 2 + (2 << 1) = 6 enemies and plays music 2.
        assertEquals(6, game.enemies.size());

        // At LAST_LEVEL an empty field ends the game instead of starting a level.
        GameScreen.levelIndex = 3;

        game.enemies.removeAllElements();

        game.transitionTime = 0;

        assertTrue(Phone.waitFor(() -> canvas.state == GameCanvas.SCENE_CINEMATIC, 1000));
    }

    @Test
    public void anEnemyReachingTheShipEndsTheGame() throws Exception
    {
        GameScreen game = newGame();

        ((int[]) game.enemies.elementAt(0))[1] = game.shipY - 17000;

        game.transitionTime = 0;

        assertTrue(Phone.waitFor(() -> canvas.state == GameCanvas.SCENE_CINEMATIC, 1000));

        // end clears current before handing over to the cinematic.
        assertNull(GameScreen.current);
    }

    @Test
    public void pauseShowsItsTextAndFiveResumesTheSceneAndItsMusic() throws Exception
    {
        canvas.setState(GameCanvas.SCENE_CINEMATIC);

        // Pausing shows text 124 alone and stops the cinematic's music.
        MIDletBridge.getMIDletAccess().pauseApp();

        assertTrue(Phone.waitFor(() -> Phone.shows(124), 1000));

        assertFalse(Engine.isMusicPlaying(1));

        Phone.press(canvas, GameCanvas.KEY_NUM5);

        assertTrue(Phone.waitFor(() -> !Phone.shows(124), 1000));

        assertTrue(Engine.isMusicPlaying(1));
    }

    @Test
    public void aGameGoesOnAfterAPauseWithItsTransition() throws Exception
    {
        GameScreen game = newGame();

        game.transitionTime = 0;

        MIDletBridge.getMIDletAccess().pauseApp();

        assertTrue(Phone.waitFor(() -> Phone.shows(124), 1000));

        Phone.press(canvas, GameCanvas.KEY_NUM5);

        int y = ((int[]) game.enemies.elementAt(0))[1];

        Thread.sleep(500);

        // Resuming brings the level transition back, so the enemies hold still for its two
        // seconds.
        assertEquals(y, ((int[]) game.enemies.elementAt(0))[1]);

        assertTrue(Engine.isMusicPlaying(1));

        assertTrue(Phone.waitFor(() -> ((int[]) game.enemies.elementAt(0))[1] > y, 3000));
    }
}
