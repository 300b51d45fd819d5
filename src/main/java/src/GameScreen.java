package src;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The game: a vertical shoot-'em-up in the 208-pixel view. Positions are kept in thousandths of a
 * pixel and speeds in pixels a second, so a move is speed * frameTime at any frame rate.
 */
public final class GameScreen
{
    /**
     * Clearing this level ends the game instead of starting another.
     */
    private static final int LAST_LEVEL = 3;
    
    /**
     * Frames of the GAME sheet. Their sizes below match its frame table, so update can run while
     * the sheet is released.
     */
    private static final int SHIP = 0;
    
    private static final int ENEMY = 1;
    
    private static final int SHOT = 2;
    
    private static final int MISSILE = 3;
    
    private static final int SHIP_SIZE = 16;
    
    private static final int ENEMY_SIZE = 16;
    
    /**
     * The level line sits above the play field.
     */
    private static final int FIELD_TOP = 20;
    
    /**
     * Pixels a second: in a 20 ms frame, 80 * 20 = 1600 thousandths, or 1.6 pixels.
     */
    private static final int SHIP_SPEED = 80;
    
    private static final int SHOT_SPEED = 120;
    
    private static final int MISSILE_SPEED = 200;
    
    /**
     * Milliseconds the level number shows before play starts: two seconds.
     */
    private static final int TRANSITION_TIME = 2000;
    
    /**
     * This starts at 0, so the increment in startLevel makes the first level 1.
     */
    public static int levelIndex;
    
    public static boolean dirty;
    
    /**
     * The game in play, for the static key handlers; null outside a game.
     */
    static GameScreen current;
    
    /**
     * The sheet is static, so it outlives a game; paint makes it again after releaseAssets.
     */
    private static SpriteSheet sheet;
    
    private final GameCanvas canvas;
    
    int shipX;
    
    int shipY;
    
    /**
     * Each enemy is {x, y, hit points}; each shot is {x, y, power, speed, frame}.
     */
    final Vector enemies = new Vector();
    
    final Vector shots = new Vector();
    
    /**
     * Milliseconds left of the level transition. It may go below zero.
     */
    int transitionTime;
    
    /**
     * Time that 9 has been held, or -1 when no charge is under way.
     */
    int chargeTime = -1;
    
    private GameScreen(GameCanvas gameCanvas)
    {
        canvas = gameCanvas;
    }
    
    public static GameScreen create(GameCanvas canvas)
    {
        current = new GameScreen(canvas);
        
        // Keys still held from the menus would otherwise move the ship at once.
        GameCanvas.pressedKeys = 0;
        
        // The ship starts centred: with viewCenterX 104, (104 - 8) * 1000 = 96000.
        current.shipX = (Engine.viewCenterX - (SHIP_SIZE >> 1)) * 1000;
        
        // Two pixels above the bottom of the view.
        current.shipY = (Engine.viewHeight - SHIP_SIZE - 2) * 1000;
        
        levelIndex = 0;
        
        current.startLevel();
        
        return current;
    }
    
    private void startLevel()
    {
        levelIndex++;
        
        // Enemies are not cleared here, because this runs only on a new game or once the vector is
        // empty.
        shots.removeAllElements();
        
        // There are 2 + 2 * level enemies, 4, 6 and then 8, each with hit points equal to the
        // level.
        for (int i = 0; i < 2 + (levelIndex << 1); i++)
        {
            // Four to a row, each in the middle of its eighth of the view.
            enemies.addElement(new int[] { (((i & 3) << 1) + 1) * Engine.viewWidth * 125 - (ENEMY_SIZE * 500), (FIELD_TOP + ((i >> 2) * 24)) * 1000, levelIndex });
        }
        
        // The track number is the level number.
        Engine.playMusic(levelIndex, true);
        
        // This is kept last, since the tests wait for transitionTime to turn positive as the sign
        // that a level is set up.
        startTransition();
    }
    
    public void startTransition()
    {
        transitionTime = TRANSITION_TIME;
        
        dirty = true;
    }
    
    private void end()
    {
        // This is cleared first, so onKeyReleased ignores keys once the game is over.
        current = null;
        
        canvas.setState(GameCanvas.SCENE_CINEMATIC);
    }
    
    private void fire(int power, int speed, int frame)
    {
        // Shots leave from the ship's horizontal middle and its top edge.
        shots.addElement(new int[] { shipX + (SHIP_SIZE * 500), shipY, power, speed, frame });
    }
    
    public void update(int frameTime)
    {
        // The game stands still while the level number shows.
        if (transitionTime > 0)
        {
            transitionTime -= frameTime;
            
            return;
        }
        
        int step = SHIP_SPEED * frameTime;
        
        if (GameCanvas.isKeyHeld(GameCanvas.PRESS_LEFT))
        {
            shipX -= step;
        }
        
        if (GameCanvas.isKeyHeld(GameCanvas.PRESS_RIGHT))
        {
            shipX += step;
        }
        
        if (GameCanvas.isKeyHeld(GameCanvas.PRESS_UP))
        {
            shipY -= step;
        }
        
        if (GameCanvas.isKeyHeld(GameCanvas.PRESS_DOWN))
        {
            shipY += step;
        }
        
        // The ship stays inside the view and below the level line.
        shipX = Math.max(0, Math.min(shipX, (Engine.viewWidth - SHIP_SIZE) * 1000));
        
        shipY = Math.max(FIELD_TOP * 1000, Math.min(shipY, (Engine.viewHeight - SHIP_SIZE) * 1000));
        
        if (chargeTime >= 0)
        {
            chargeTime += frameTime;
        }
        
        // Shots are walked backwards, so removing shot i leaves the ones still to visit in place.
        for (int i = shots.size() - 1; i >= 0; i--)
        {
            int[] shot = (int[]) shots.elementAt(i);
            
            shot[1] -= shot[3] * frameTime;
            
            if (shot[1] < FIELD_TOP * 1000)
            {
                shots.removeElementAt(i);
                
                continue;
            }
            
            for (int j = 0; j < enemies.size(); j++)
            {
                int[] enemy = (int[]) enemies.elementAt(j);
                
                // The shot's point must lie in the enemy's 16-pixel box, with the left and top
                // edges included.
                if (shot[0] >= enemy[0] && shot[0] < enemy[0] + (ENEMY_SIZE * 1000) && shot[1] >= enemy[1] && shot[1] < enemy[1] + (ENEMY_SIZE * 1000))
                {
                    enemy[2] -= shot[2];
                    
                    if (enemy[2] <= 0)
                    {
                        // The break right after this removal means no enemy is skipped.
                        enemies.removeElementAt(j);
                    }
                    
                    // A shot is spent on any hit, whether or not the enemy dies.
                    shots.removeElementAt(i);
                    
                    break;
                }
            }
        }
        
        // Enemies come down faster at each level.
        int fall = (4 + (levelIndex << 1)) * frameTime;
        
        // At level 1 enemies fall 6 pixels a second, which is 120 thousandths in a 20 ms frame.
        for (int j = 0; j < enemies.size(); j++)
        {
            int[] enemy = (int[]) enemies.elementAt(j);
            
            enemy[1] += fall;
            
            // The game ends when an enemy's bottom edge reaches the ship's top.
            if (enemy[1] + (ENEMY_SIZE * 1000) >= shipY)
            {
                end();
                
                // This returns so that no level change follows a lost game.
                return;
            }
        }
        
        if (enemies.isEmpty())
        {
            if (levelIndex == LAST_LEVEL)
            {
                end();
            }
            else
            {
                startLevel();
            }
        }
    }
    
    /**
     * The level line is drawn only when dirty; the play field below it every frame.
     */
    public void paint(Graphics g)
    {
        // The sheet is made here because releaseAssets may have dropped it.
        if (sheet == null)
        {
            sheet = new SpriteSheet("GAME");
        }
        
        String levelLine = Engine.getText(104) + " " + levelIndex;
        
        if (dirty)
        {
            Engine.fillScreen(0);
            
            Engine.drawString(levelLine, Engine.viewCenterX, 2, Graphics.HCENTER);
            
            dirty = false;
        }
        
        // Only the area below FIELD_TOP is cleared, so the level line drawn while dirty stays.
        g.setColor(0);
        
        g.fillRect(0, FIELD_TOP, Engine.viewWidth, Engine.viewHeight - FIELD_TOP);
        
        for (int j = 0; j < enemies.size(); j++)
        {
            int[] enemy = (int[]) enemies.elementAt(j);
            
            sheet.drawFrame(ENEMY, enemy[0] / 1000, enemy[1] / 1000);
        }
        
        for (int i = 0; i < shots.size(); i++)
        {
            int[] shot = (int[]) shots.elementAt(i);
            
            // Each shot is centred on its x by half of its frame's width.
            sheet.drawFrame(shot[4], (shot[0] / 1000) - (sheet.frameWidths[shot[4]] >> 1), shot[1] / 1000);
        }
        
        sheet.drawFrame(SHIP, shipX / 1000, shipY / 1000);
        
        if (transitionTime > 0)
        {
            // During the transition the load sprite sits just above the centre and the level line
            // just below.
            GameCanvas.loadSprite.drawFrame(0, Engine.viewCenterX - (GameCanvas.loadSprite.frameWidths[0] >> 1), Engine.viewCenterY - GameCanvas.loadSprite.frameHeights[0]);
            
            Engine.drawString(levelLine, Engine.viewCenterX, Engine.viewCenterY + 2, Graphics.HCENTER);
        }
    }
    
    public static void onKey(int key, int keyCode)
    {
        if (key == GameCanvas.PRESS_SHOOT)
        {
            // A plain shot has power 1; a missile has power 3 and more speed.
            current.fire(1, SHOT_SPEED, SHOT);
        }
        else if (key == GameCanvas.PRESS_MISSILE)
        {
            current.fire(3, MISSILE_SPEED, MISSILE);
        }
        else if (key == GameCanvas.PRESS_CHARGE)
        {
            // Zero starts the count that update adds to on every frame.
            current.chargeTime = 0;
        }
    }
    
    /**
     * Called in every scene; outside a game the choice screens still read the held bits.
     */
    public static void onKeyReleased(int key)
    {
        if (current == null)
        {
            return;
        }
        
        GameCanvas.clearKeys(key);
        
        // For example, holding 9 for 1200 ms gives 1 + 1200 / 500 = 3, and 2000 ms or more gives
        // 5.
        if (key == GameCanvas.PRESS_CHARGE && current.chargeTime >= 0)
        {
            // Half a second of charge adds one to the power, up to 5.
            current.fire(Math.min(5, 1 + (current.chargeTime / 500)), SHOT_SPEED, SHOT);
            
            // The count goes back to -1, so a release without a new press fires nothing.
            current.chargeTime = -1;
        }
    }
    
    public static void releaseAssets()
    {
        sheet = null;
    }
}
