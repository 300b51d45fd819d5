/*
 * Runs a full-screen game canvas in which one state value selects the current scene: a splash and
 * logo sequence, the first-run language and sound menus, an intro cinematic, a short release
 * message and the game screen. setState does each scene's setup. The frame loop is a chain:
 * showNotify starts a thread or queues run, run measures and clamps the frame time, updates the
 * game and requests a repaint, and paint draws the current scene and then queues run again with
 * display.callSerially. The frameReady flag makes paint draw a scene only after an update. Key
 * events become bit flags in the static pressedKeys, which scenes read with isKeyHeld, clearKeys
 * and consumeKeys.
 */
package src;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable
{
    /**
     * Scene ids 16, 32 and 128 are single bits, while 64 to 67 all carry bit 64, so a test against
     * SCENE_APP_MANAGER matches the splash, the logo and both first-run menus; SCENE_LOGO shares
     * the value 64 with that mask.
     */
    private static final int SCENE_GAME = 16;
    static final int SCENE_CINEMATIC = 32;
    private static final int SCENE_APP_MANAGER = 64;
    private static final int SCENE_LOGO = 64;
    private static final int SCENE_NOKIA_ENERGY = 65;
    private static final int SCENE_SELECT_LANGUAGE = 66;
    private static final int SCENE_SELECT_MODE = 67;
    static final int SCENE_RELEASE = 128;
    
    /**
     * Each PRESS flag is a distinct bit, so several held keys combine with OR in pressedKeys and
     * are tested with AND.
     */
    static final int PRESS_UP = 2048;
    static final int PRESS_DOWN = 4096;
    static final int PRESS_RIGHT = 8192;
    static final int PRESS_LEFT = 16384;
    static final int PRESS_SHOOT = 32768;
    static final int PRESS_LSK = 65536;
    private static final int PRESS_RSK = 131072;
    private static final int PRESS_ZERO = 262144;
    private static final int PRESS_LEFT_SOFT = 524288;
    private static final int PRESS_RIGHT_SOFT = 2097152;
    static final int PRESS_MISSILE = 33554432;
    static final int PRESS_CHARGE = 134217728;
    
    /**
     * Size in pixels of one cell of the arrow sheet; drawSprite clips to it and steps through the
     * sheet by these amounts.
     */
    private static final int ArrowWidth = 16;
    private static final int ArrowHeight = 13;
    
    /**
     * Set at the start of paint and cleared at its end, so it is non-null only while a frame is
     * being drawn.
     */
    public static Graphics screenGraphics;
    
    public static GameCanvas instance;
    
    public final MainMIDlet midlet;
    
    public Display display;
    
    private GameScreen gameScene;
    
    public static IntroScene introScene;
    
    private long startTime;

    private long lastTime;	
    
    /**
     * Milliseconds since the previous update, clamped to 70 in run; it starts at 1.
     */
    public static int frameTime = 1;
    
    /**
     * Set by pause and cleared only in keyPressed when 5 is pressed; while it is set, run skips
     * updates and paint shows the pause message.
     */
    private boolean paused;
    
    /**
     * Once this is set and the canvas is not paused, run neither updates nor repaints, so the
     * callSerially chain through paint stops.
     */
    private boolean destroyed;
    
    /**
     * Set by run after an update and cleared by paint after drawing, and by setState and
     * showNotify, so paint draws a scene once per update and not straight after that scene's setup
     * has changed.
     */
    private boolean frameReady;
    
    /**
     * Holds the image of the current splash scene; null means that scene has not loaded it yet,
     * and it is cleared before each timed switch so the next scene loads its own.
     */
    private Image logoImage;
    
    /**
     * Arrow sheet, loaded in the constructor only while it is null; because it is static it is
     * kept across instances.
     */
    private static Image spriteSheetImage;
    
    /**
     * Built the first time the logo scene runs; menuWidth and menuHeight take its frame 0 size,
     * and the span fields double them.
     */
    public static SpriteSheet menuSprite = null;

    public static SpriteSheet loadSprite = null;
    
    public static int centerX = 0;
    
    public static int centerY = 0;
    
    public static int menuWidth = 0;
    
    public static int menuHeight = 0;
    
    public static int menuSpanX = 0;
    
    public static int menuSpanY = 0;
    
    /**
     * Current scene id; change it only through setState so the scene setup and the frame reset
     * run.
     */
    public int state;
    
    /**
     * Highlighted row shared by the language and sound menus; keyPressed keeps it in range, and it
     * is set to 0 when a menu begins.
     */
    private static int selection = 0;
    
    /**
     * Static, so only the first showNotify starts a thread; later showNotify calls queue run with
     * callSerially instead.
     */
    private static Thread thread = null;

    /**
     * Set on the first key release and not reset here; releasedKeys accumulates released flags in
     * the same way.
     */
    public static boolean anyKeyReleased = false;
    
    public static int releasedKeys;
    
    /**
     * Bit set of PRESS flags for keys that are down; it is cleared on show, hide, pause and resume
     * so stale presses are not acted on.
     */
    public static int pressedKeys;
    
    /**
     * Called from MainMIDlet.destroyApp; it marks the canvas destroyed so the frame chain ends,
     * and it stops all sounds.
     */
    public final void shutdown()
    {
        destroyed = true;
        
        Engine.stopAllSounds(false);
    }
    
    /**
     * Reads three optional application properties, and a missing one keeps the Engine default. Any
     * parse failure, for example a non-numeric default-lang or Facebook value, sets the language
     * to -1, which lets the language menu open on a first run.
     */
    public GameCanvas(MainMIDlet mainMidlet)
    {    
        midlet = mainMidlet;
        
        try 
        {
            String midletVersion = midlet.getAppProperty("MIDlet-Version");
            
            if (midletVersion != null)
            {
                Engine.appVersion = midletVersion;
            }
            
            String language = midlet.getAppProperty("default-lang");
            
            if (language != null)
            {
                Engine.language = (byte)Integer.parseInt(language);
            }
            
            String Facebook = midlet.getAppProperty("Facebook");
            
            if (Facebook != null)
            {
                Engine.facebookMode = Integer.parseInt(Facebook);
            }
        } 
        catch (Exception e) 
        {
            Engine.language = -1;
        }
        
        // Engine must be initialized before images load and before firstRun and languageCount are
        // read below.
        Engine.init(this);
        
        instance = this;
        
        if (spriteSheetImage == null) 
        {
            spriteSheetImage = Engine.loadImage("CMND", 0);
        }
        
        // A first run with more than one language and none chosen opens the language menu, any
        // other first run opens the sound menu, and later runs go straight to the splash.
        if (Engine.firstRun)
        {
            selection = 0;
            
            if (Engine.languageCount > 1 && Engine.language < 0) 
            {
                setState(SCENE_SELECT_LANGUAGE);
            }
            else
            {
                setState(SCENE_SELECT_MODE);
            }
        }
        else
        {
            setState(SCENE_NOKIA_ENERGY);
        }
        
        // Fills the Engine screen metrics before the first paint, which centres its drawing on
        // them.
        sizeChanged(getWidth(), getHeight());
    }
    
    /**
     * Frees Engine resources and sound, then asks the MIDlet to exit; destroyApp then calls
     * shutdown, which stops the sounds again.
     */
    public final void destroy()
    {
        Engine.releaseAll();
        
        Engine.stopAllSounds(false);
        
        Engine.soundPlayer = null;
        
        destroyed = true;
        
        midlet.destroyApp(false);
    }
    
    /**
     * Derives the Engine screen metrics from the new size; for a 176 by 208 screen the centre is
     * 88,104, the quarters are 44,52 and the eighths are 22,26.
     */
    protected final void sizeChanged(int width, int height)
    {
        Engine.screenWidth = width;	
        Engine.screenHeight = height;	
                        
        Engine.viewWidth = width;	
        
        Engine.viewHeight = height;	
        // The view height is then fixed at 208 whatever height is reported, so drawArrows and
        // other view-based layout use 208.
        Engine.viewHeight = 208;
                        
        Engine.viewCenterX = Engine.screenCenterX = Engine.screenWidth / 2;	
        Engine.viewCenterY = Engine.screenCenterY = Engine.screenHeight / 2;	
                        
        Engine.quarterWidth = Engine.screenWidth / 4;	
        Engine.quarterHeight = Engine.screenHeight / 4;	
                        
        Engine.eighthWidth = Engine.screenWidth / 8;
        Engine.eighthHeight = Engine.screenHeight / 8;
    }
    
    /**
     * When the canvas becomes visible and is not paused, this restarts the frame chain and resets
     * lastTime so the first frameTime after a long hide is not huge. It also resumes the scene's
     * music: track 1 for the cinematic, and the level's track in game unless the level index is 0.
     */
    protected final void showNotify()
    {
        GameScreen.dirty = true;
        
        pressedKeys = 0;
        
        if (!paused)
        {
            if (thread == null)
            {
                thread = new Thread(this);
                
                thread.start();
            }
            else
            {
                display.callSerially(this);
            }
                        
            lastTime = System.currentTimeMillis();

            if (state == SCENE_CINEMATIC) 
            {
                Engine.playMusic(1, true);  
            }
            else if (state == SCENE_GAME && GameScreen.levelIndex != 0) 
            {
                Engine.playMusic(GameScreen.levelIndex, true);  
            }
            
            frameReady = false;
        }
        
        // Game assets are released both here and in hideNotify whenever the state is the game
        // scene.
        if (state == GameCanvas.SCENE_GAME)        
        {
            GameScreen.releaseAssets();
        }			
    }
    
    /**
     * When the canvas is not already paused, this pauses the game and forces one synchronous paint
     * so the pause message is drawn before the canvas is hidden.
     */
    protected final void hideNotify()
    {
        GameScreen.dirty = true;
                
        if (!paused)
        {
            pressedKeys = 0;
            
            // pause calls hideNotify again, but paused is then true, so that inner call skips this
            // branch and the recursion stops there.
            pause();
            
            repaint();
            
            serviceRepaints();
        }
        
        pressedKeys = 0;
        
        if (state == GameCanvas.SCENE_GAME)        
        {
            GameScreen.releaseAssets();
        }			
    }
    
    /**
     * The pause lasts until 5 is pressed in keyPressed; this starts the game screen's transition,
     * stops the music and runs the hide steps.
     */
    public final void pause()
    {
        paused = true;
        
        if (gameScene != null)
        {	
            gameScene.startTransition();
        }
        
        Engine.stopMusic();
        
        hideNotify();
    }
    
    /**
     * One frame step, run once by the thread or by display.callSerially each time paint queues it.
     */
    public final void run()
    {
        try
        {
            if (!destroyed && !paused)
            {        						
                long currentTime = System.currentTimeMillis();
                
                // For example, updates 250 ms apart give 250, which is clamped to 70, so a stall
                // advances the game by at most 70 ms in one step.
                frameTime = (int)(currentTime - lastTime);
                
                lastTime = currentTime;
                 
                if (frameTime > 70)
                {	
                    frameTime  = 70;
                }
                
                try
                {
                    // Short sleep before each update; an interrupt only cuts it short.
                    Thread.sleep(5);
                }
                catch (InterruptedException e) 
                {
                }
                
                if (state == GameCanvas.SCENE_GAME)        
                {		
                    gameScene.update(frameTime);
                }		
                
                Engine.updateSound();
                
                // The repaint leads to paint, which queues this method again, so the loop
                // continues only while frames are drawn.
                repaint();
                
                Thread.yield();
                
                frameReady = true;	
            }
            else
            {
                // While paused, it still repaints so paint keeps showing the pause message and
                // keeps the chain going.
                if (paused)
                {
                    Thread.yield();
            
                    pressedKeys = 0;
                    
                    repaint();
                    
                    frameReady = true;
                }
            }
        }
        catch (Exception exception)
        {
        }
    }
    
    /**
     * Draws according to state: the pause message comes first, and otherwise a scene is drawn only
     * when run has prepared a frame.
     */
    public final synchronized void paint(Graphics graphics)
    {
        screenGraphics = graphics;
        
        SpriteSheet.setGraphics(graphics);
        
        try
        {
            // Queuing run at the start of every paint keeps the frame loop alive; display must
            // already have been set by MainMIDlet.startApp.
            display.callSerially(this);
            
            if (paused)
            {
                pressedKeys = 0;
                                
                Engine.setFontStyle(Engine.menuStyle);
                
                Engine.fillScreen(0);
                
                // Draws text 124 centred on the view.
                Engine.drawText(124, Engine.viewCenterX, Engine.viewCenterY, Graphics.HCENTER | Graphics.TOP);
                
                Engine.setFontStyle(Engine.defaultStyle);
            }
            else if (frameReady)
            {        
                // Shows text 105 centred on the view until more than one second has passed since
                // setState recorded startTime, then enters the game.
                if (state == GameCanvas.SCENE_RELEASE)		  			
                {
                    Engine.setFontStyle(Font.STYLE_PLAIN);     
                    
                    Engine.drawString(Engine.getText(105), Engine.viewCenterX, Engine.viewCenterY - (Engine.fontHeight >> 1), Graphics.HCENTER);
                    
                    Engine.setFontStyle(Engine.defaultStyle);
                    
                    if ((System.currentTimeMillis() - startTime) > 1000)
                    {
                        setState(GameCanvas.SCENE_GAME);
                    }
                }
                else if (state == GameCanvas.SCENE_GAME)		  			
                {
                    gameScene.paint(graphics);									
                }
                else if (state == GameCanvas.SCENE_CINEMATIC)		  			
                {
                    introScene.paint(graphics, frameTime);
                }
                else if ((state & SCENE_APP_MANAGER) != 0)		  			
                {    
                    // Reached for every state that carries bit 64, which covers the splash, the
                    // logo and both menus; the splash and logo branches load their assets over
                    // successive frames.
                    Engine.setFontStyle(Engine.menuStyle);
                    if (state == GameCanvas.SCENE_NOKIA_ENERGY)		  			
                    {    
                        // On the first frame of the splash, this loads the image, starts the 4
                        // second timer and draws the image centred on white; later frames of this
                        // scene don't draw it again.
                        if (logoImage == null) 
                        {
                            Engine.splashImageName = "LOGC";
                            logoImage = Engine.loadImage(Engine.splashImageName, 0);
                            startTime = System.currentTimeMillis();
                            Engine.fillScreen(0xFFFFFF);                        
                            graphics.drawImage(logoImage, Engine.screenCenterX - (logoImage.getWidth() >> 1), Engine.screenCenterY - (logoImage.getHeight() >> 1), 0);
                        }
                        else if (loadSprite == null)
                        {
                            // On the second frame, this builds the loading sprite sheet once and
                            // then releases the Engine images.
                            loadSprite = new SpriteSheet("LOAD");
                            Engine.releaseImages();
                        }
                        // After 4000 ms the image is dropped so the logo scene loads its own.
                        if ((System.currentTimeMillis() - startTime) > 4000) 
                        {
                            logoImage = null;
                            setState(GameCanvas.SCENE_LOGO);
                        }
                    }
                    else if (state == GameCanvas.SCENE_LOGO)		  			
                    {    
                        Engine.fillScreen(0);
                        // The first frame loads the logo and starts its timer, the next frame
                        // builds the menu sprite sheet once, and every frame redraws the logo
                        // centred on black.
                        if (logoImage == null) 
                        {
                            startTime = System.currentTimeMillis();
                            logoImage = Engine.loadImage(Engine.logoImageName, 0);
                        }
                        else if (menuSprite == null)
                        {
                            Engine.releaseImages();
                            menuSprite = new SpriteSheet("MENU");
                            menuWidth = menuSprite.frameWidths[0];
                            menuHeight = menuSprite.frameHeights[0];				
                            // The spans are twice the first menu frame; for example, a 20 by 12
                            // frame gives 40 and 24.
                            menuSpanX = (menuWidth << 1);	
                            menuSpanY = (menuHeight << 1);	
                        }
                        graphics.drawImage(logoImage, Engine.screenCenterX - (logoImage.getWidth() >> 1), Engine.screenCenterY - (logoImage.getHeight() >> 1), 0);
                        // After 4000 ms the intro cinematic starts.
                        if ((System.currentTimeMillis() - startTime) > 4000) 
                        {
                            logoImage = null;
                            setState(GameCanvas.SCENE_CINEMATIC);
                        }
                    }
                    else if (state == GameCanvas.SCENE_SELECT_LANGUAGE)		  			
                    {
                        // Draws the list while neither confirm key is held; in this scene
                        // keyPressed turns LSK presses into PRESS_SHOOT, so the shoot test below
                        // confirms the choice.
                        if (!isKeyHeld(PRESS_SHOOT) && !isKeyHeld(PRESS_LSK)) 
                        {
                            Engine.fillScreen(0);
                            for (int i = 0; i < Engine.languageCount; i++) 
                            {
                                // Rows are 16 pixels apart and centred as a block: with three
                                // languages and centre 104 the rows are at 80, 96 and 112, and the
                                // selected name is wrapped in < and >.
                                Engine.drawString((selection == i ? "<" : "") + Engine.getText(96 + i) + (selection == i ? ">" : ""), Engine.viewCenterX, Engine.viewCenterY - (Engine.languageCount << 4 >> 1) + (i << 4), Graphics.HCENTER);
                            }
                            // Only the left arrow, sheet cell 5, is drawn; -1 skips the right one.
                            drawArrows(graphics, 5, -1);
                        }
                        else if (isKeyHeld(PRESS_SHOOT))
                        {
                            // Commits the highlighted language, loads it, and moves to the sound
                            // menu with the selection and the held keys reset.
                            Engine.selectedLanguage = (byte) selection;
                            Engine.loadLanguage((byte) selection);
                            selection = 0;
                            setState(SCENE_SELECT_MODE);
                            pressedKeys = 0;
                        }
                        Engine.setFontStyle(Engine.menuStyle);
                    }
                    else if (state == GameCanvas.SCENE_SELECT_MODE)		  			
                    {
                        // The sound menu is drawn and handled only on a first run; row 0, text
                        // 134, sets soundEnabled true, and row 1, text 133, sets it false.
                        if (Engine.firstRun) 
                        {
                            if (isKeyHeld(PRESS_SHOOT) || isKeyHeld(PRESS_LSK)) 
                            {
                                // Either choice clears firstRun, records the sound setting and
                                // moves to the splash, and the settings are then saved.
                                Engine.firstRun = false;
                                if (selection == 0) 
                                {
                                    Engine.soundEnabled = true;
                                    setState(SCENE_NOKIA_ENERGY);
                                }
                                else
                                {
                                    Engine.soundEnabled = false;
                                    setState(SCENE_NOKIA_ENERGY);
                                }

                                Engine.saveSettings(true);		
                            }
                            else
                            {
                                Engine.fillScreen(0);
                                Engine.drawString((selection == 0 ? "<" : "") + Engine.getText(134) + (selection == 0 ? ">" : ""), Engine.viewCenterX, Engine.viewCenterY - 8, Graphics.HCENTER);
                                Engine.drawString((selection == 1 ? "<" : "") + Engine.getText(133) + (selection == 1 ? ">" : ""), Engine.viewCenterX, Engine.viewCenterY + 8, Graphics.HCENTER);
                                drawArrows(graphics, 5, -1);
                            }
                        }
                    }
                    else
                    {
                        Engine.setFontStyle(Engine.menuStyle);
                    }
                }           
                
                // Marks the frame as used, so the next paint waits for the next update from run.
                frameReady = false;
            }
        }
        catch (Exception exception)
        {
        }
        
        screenGraphics = null;
    }
    
    /**
     * Performs the setup for the target scene, then resets lastTime and frameReady so the first
     * update has a small frameTime and paint waits for that update.
     */
    public final void setState(int targetState)
    {
        // Entering the game releases the intro scene and builds a new game screen.
        if (targetState == GameCanvas.SCENE_GAME)	
        {
            if (introScene != null)
            {
                introScene.release();
                
                introScene = null;
            }
            
            gameScene = GameScreen.create(this);
        }
        else if (targetState == GameCanvas.SCENE_CINEMATIC)  			
        {
            // Entering the cinematic drops the game screen, reuses or creates the intro and starts
            // it at 0; track 1 is stopped and restarted only if it is not already playing, so a
            // playing track 1 continues.
            gameScene = null;
            
            if (introScene == null)
            {
                introScene = new IntroScene(this);
            }
            
            introScene.start(0);
            
            if (!Engine.isMusicPlaying(1))
            {
                Engine.stopMusic();
                
                Engine.playMusic(1, true);
            }
            Engine.saveSettings(true);
        }
        else if (targetState == GameCanvas.SCENE_RELEASE)  			
        {
            // Starts the one second timer that paint uses before switching to the game.
            startTime = System.currentTimeMillis();
        }
        else if ((targetState & SCENE_APP_MANAGER) != 0 && targetState != GameCanvas.SCENE_NOKIA_ENERGY)  			
        {
            if (targetState == GameCanvas.SCENE_LOGO)		  			
            {
                Engine.playMusic(0, false);		
            }
            else if (targetState != SCENE_SELECT_MODE && targetState != SCENE_SELECT_LANGUAGE)
            {
                if (introScene == null)
                {
                    introScene = new IntroScene(this);
                }
            }
        }
        
        lastTime = System.currentTimeMillis();
        
        state = targetState;
        
        frameReady = false;
    }
    
    /**
     * Draws a small up-pointing chevron raised by half the font height: first a black copy one
     * pixel right and down as a shadow, then the same lines in color, with the apex at y-1 and the
     * arms reaching x-3 and x+3 at y+3.
     */
    public static void drawUpArrow(Graphics graphics, int x, int y, int p3, int p4, int color, int p6)
    {
        y = y - (Engine.fontHeight / 2);
        
        graphics.setColor(0);
        
        graphics.drawLine(x + 1 + 0, y + 1 - 1, x + 1 + 3, y + 1 + 3);
        graphics.drawLine(x + 1 - 0, y + 1 - 1, x + 1 - 3, y + 1 + 3);
        graphics.setColor(color);
        graphics.drawLine(x, y - 1, x + 3, y + 3);
        graphics.drawLine(x, y - 1, x - 3, y + 3);        
    }
    
    /**
     * Mirror of drawUpArrow: the arms start at x-3 and x+3 on y-3 and meet at the apex x,y+1,
     * again with a black shadow one pixel right and down.
     */
    public static void drawDownArrow(Graphics graphics, int x, int y, int p3, int p4, int color, int p6)
    {
        y = y - (Engine.fontHeight / 2);
        
        graphics.setColor(0);
        
        graphics.drawLine(x + 3 + 1, y - 3 + 1, x + 1, y + 1 + 1);
        graphics.drawLine(x - 3 + 1, y - 3 + 1, x + 1, y + 1 + 1);
        graphics.setColor(color);
        graphics.drawLine(x + 3, y - 3, x, y + 1);
        graphics.drawLine(x - 3, y - 3, x, y + 1);        
    }
    
    /**
     * Draws sheet cells at the bottom corners of the view, the left one at x 2 and the right one
     * at viewWidth - 18, both at viewHeight - 15, which is 193 with the fixed height of 208; a
     * negative index skips that side.
     */
    public static final void drawArrows(Graphics graphics, int left, int right)
    {
        if (left >= 0)
        {
            drawSprite(graphics, left, 2, Engine.viewHeight - ArrowHeight - 2);
        }
        if (right >= 0)
        {
            drawSprite(graphics, right, Engine.viewWidth - ArrowWidth - 2, Engine.viewHeight - ArrowHeight - 2);
        }
    }
    
    /**
     * Used for key codes that have no explicit case; actions other than the five listed give 0,
     * which adds no flag.
     */
    private int gameActionToFlag(int keyCode)
    {
        // maps the game action of a key code to a key flag
        switch(super.getGameAction(keyCode))
        {
            case UP:
            {
                return PRESS_UP;
            }
            
            case DOWN: 			    
            {					
                return PRESS_DOWN;
            }
            
            case LEFT:
            {
                return PRESS_LEFT;
            }
            
            case RIGHT:
            {
                return PRESS_RIGHT;
            }
            
            case FIRE:
            {
                return PRESS_SHOOT;
            }
        }
        
        return 0;
    }
    
    public final void pointerPressed(int x, int y)
    {
    }
    
    public final void pointerReleased(int x, int y)
    {
        // release all keys when the pointer is lifted
        keyReleased(KEY_NUM5);
        keyReleased(KEY_NUM2);
        keyReleased(KEY_NUM4);
        keyReleased(KEY_NUM6);
        keyReleased(KEY_NUM8);
        // Soft key codes -6 and -7 have no case in keyReleased, so they go through
        // gameActionToFlag.
        keyReleased(-6);
        keyReleased(-7);
    }
    
    /**
     * While paused, only 5 does anything: it clears the held keys, unpauses and runs showNotify to
     * restart the loop and the music; every other key is ignored.
     */
    protected final void keyPressed(int keyCode)
    {
        if (paused && keyCode == KEY_NUM5)
        {
            pressedKeys = 0;
            
            paused = false;
            
            showNotify();
            
            GameScreen.dirty = true;		
            
            return;
        }
        else if (paused)
        {
            return;			
        }
        int key = 0;
        // Maps raw codes to flags. -11, -7 and -6 are soft key codes, and the raw values of
        // PRESS_RSK and PRESS_LSK are also accepted; pound and star store their own key codes
        // rather than a PRESS flag.
        switch (keyCode)
        {
            case -11:
            case -7:
            case PRESS_RSK:
            {
                key = PRESS_RSK;
            }
            break;
            
            case -6:
            case PRESS_LSK:
            {
                key = PRESS_LSK;
            }
            break;
            
            case KEY_POUND:
            {
                key = KEY_POUND;
            }
            break;
            
            case KEY_STAR:
            {
                key = KEY_STAR;
            }
            break;
            
            case KEY_NUM0:
            {
                key = PRESS_ZERO;
            }
            break;
            
            case KEY_NUM1:
            {
                key = PRESS_LEFT_SOFT;
            }
            break;
            
            case KEY_NUM2:
            {
                key = PRESS_UP;
            }
            break;
            
            case KEY_NUM3:
            {
                key = PRESS_RIGHT_SOFT;
            }
            break;
            
            case KEY_NUM4:
            {
                key = PRESS_LEFT;
            }
            break;
            
            case KEY_NUM5:
            {
                key = PRESS_SHOOT;
            }
            break;
            
            case KEY_NUM6:
            {
                key = PRESS_RIGHT;
            }
            break;
            
            case KEY_NUM7:
            {
                key = PRESS_MISSILE;
            }
            break;
            
            case KEY_NUM8:
            {
                key = PRESS_DOWN;
            }
            break;
            
            case KEY_NUM9:
            {
                key = PRESS_CHARGE;
            }
            break;
                
            default:
            {
                key = gameActionToFlag(keyCode);
            }
        } 
        // In both menus, up and down move the selection and LSK acts as confirm.
        if (state == SCENE_SELECT_MODE || state == SCENE_SELECT_LANGUAGE) 
        {
            if (key == PRESS_UP) 
            {
                selection--;
            } 
            else if (key == PRESS_DOWN) 
            {
                selection++;
            } 
            else if (key == PRESS_LSK) 
            {
                key = PRESS_SHOOT;
            }
            if (state == SCENE_SELECT_MODE) 
            {
                // With two rows the selection wraps by masking: -1 & 1 is 1 and 2 & 1 is 0.
                selection &= 1;
            } 
            else 
            {
                // Adding the count before the modulo keeps -1 in range: with 3 languages, -1
                // becomes 2, and 3 becomes 6 % 3 = 0.
                selection += Engine.languageCount;
                selection %= Engine.languageCount;
            }
        }
        // A soft key replaces the whole set, dropping any other held key; all other flags are
        // added to it.
        if (key != PRESS_LSK && key != PRESS_RSK)
        {
            pressedKeys |= key;	
        }
        else
        {
           pressedKeys = key;	
        }
        
        // The flag and the raw code go to the active scene; the menu scenes read pressedKeys in
        // paint instead.
        if (state == GameCanvas.SCENE_CINEMATIC)		  			
        {
            introScene.onKey(key, keyCode);
        }
        else if (state == GameCanvas.SCENE_GAME)		  			
        {
            GameScreen.onKey(key, keyCode);
        }		
    }
    
    /**
     * Ignored while paused. The flag is not removed from pressedKeys here; in every scene it is
     * passed to GameScreen and added to releasedKeys.
     */
    protected final void keyReleased(int keyCode)
    {
        if (paused)
        {
            return;			
        }
        
        int key = 0;
        
        switch (keyCode)
        {		
            case KEY_POUND:
            {
                key = KEY_POUND;
            }
            break;
            
            case KEY_STAR:
            {
                key = KEY_STAR;
            }
            break;
            
            case KEY_NUM0:
            {
                key = PRESS_ZERO;
            }
            break;
            
            case KEY_NUM1:
            {
                key = PRESS_LEFT_SOFT;
            }
            break;
            
            case KEY_NUM2:
            {
                key = PRESS_UP;
            }
            break;
            
            case KEY_NUM3:
            {
                key = PRESS_RIGHT_SOFT;
            }
            break;
            
            case KEY_NUM4:
            {
                key = PRESS_LEFT;
            }
            break;
            
            case KEY_NUM5:
            {
                key = PRESS_SHOOT;
            }
            break;
            
            case KEY_NUM6:
            {
                key = PRESS_RIGHT;
            }
            break;
            
            case KEY_NUM7:
            {
                key = PRESS_MISSILE;
            }
            break;
            
            case KEY_NUM8:
            {
                key = PRESS_DOWN;
            }
            break;
            
            case KEY_NUM9:
            {
                key = PRESS_CHARGE;
            }
            break;
                            
            default:
            {
                key = gameActionToFlag(keyCode);
            }
            break;
        } 
                        
        GameScreen.onKeyReleased(key);
        
        releasedKeys |= key;
        
        if (!anyKeyReleased) 
        {
            anyKeyReleased = true;
        }
    }
        
    /**
     * Picks a 16 by 13 cell from the arrow sheet: bit 0 of which is the column and the higher bits
     * are the row, so 5 is column 1, row 2, and the image is shifted by -16 and -26 under a clip
     * of just that cell, which stays set after return.
     */
    private static void drawSprite(Graphics graphics, int which, int x, int y)
    {
        graphics.setClip(x, y, ArrowWidth,ArrowHeight);
        
        graphics.drawImage (spriteSheetImage, x - (ArrowWidth * (which & 0x01)), y - (ArrowHeight * (which >> 1)), 0);
    }
    
    /*************************************/
    // INPUT
    /*************************************/
    
    public static final boolean isKeyHeld(int flag)
    {
        // True if any bit of flag is set, so a mask of several flags tests whether any one of them
        // is held.
        if ((pressedKeys & flag) != 0) 
        {
            return true;
        }
        
        return false;
    }
    
    public static final void clearKeys(int flag)
    {
        // XOR with all ones is the bitwise complement, so this clears exactly the bits in flag.
        pressedKeys &= (0xFFFFFFFF ^ flag);
    }
    
    public static final boolean consumeKeys(int flag)
    {
        // Tests and clears in one call, so a press is acted on once; like isKeyHeld, it returns
        // true if any of the given bits was set.
        boolean keyPressed = (pressedKeys & flag) != 0;
        
        pressedKeys &= (0xFFFFFFFF ^ flag);

        return keyPressed;
    }
}
