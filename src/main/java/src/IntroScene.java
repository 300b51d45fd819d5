package src;

import javax.microedition.lcdui.Graphics;

/**
 * The cinematic: its pages of text, then the menu Play / Exit.
 */
public final class IntroScene
{
    /**
     * Pages 0 and 1 show texts 100 and 101, and the menu entries are texts 102 and 103.
     */
    private static final int PAGE_COUNT = 2;
    
    /**
     * Milliseconds a page stays before the next one.
     */
    private static final int PAGE_TIME = 3000;
    
    private final GameCanvas canvas;
    
    private int page;
    
    private int pageTime;
    
    private int selection;
    
    public IntroScene(GameCanvas gameCanvas)
    {
        canvas = gameCanvas;
    }
    
    /**
     * A page equal to PAGE_COUNT is the menu.
     */
    public void start(int firstPage)
    {
        page = firstPage;
        
        pageTime = 0;
        
        selection = 0;
    }
    
    /**
     * The scene draws only texts and the MENU sheet, which GameCanvas owns, so nothing of its own
     * is left to drop.
     */
    public void release()
    {
    }
    
    public void paint(Graphics g, int frameTime)
    {
        Engine.setFontStyle(Engine.menuStyle);
        
        Engine.fillScreen(0);
        
        if (page < PAGE_COUNT)
        {
            Engine.drawText(100 + page, Engine.viewCenterX, Engine.viewCenterY - (Engine.fontHeight >> 1), Graphics.HCENTER);
            
            // Time is counted in paint, so pages turn only while the scene is painted.
            pageTime += frameTime;
            
            if (pageTime > PAGE_TIME)
            {
                // This also resets pageTime, and resets the selection to Play.
                start(page + 1);
            }
            
            return;
        }
        
        for (int i = 0; i < 2; i++)
        {
            // Entries are centred as a block, each over MENU frame 0.
            int y = Engine.viewCenterY - GameCanvas.menuSpanY + (i * GameCanvas.menuSpanY);
            
            // Entry 0 sits menuSpanY above the centre, and entry 1 sits at it.
            GameCanvas.menuSprite.drawFrame(0, Engine.viewCenterX - (GameCanvas.menuWidth >> 1), y);
            
            // The chosen entry is framed as <text>.
            Engine.drawString((selection == i ? "<" : "") + Engine.getText(102 + i) + (selection == i ? ">" : ""), Engine.viewCenterX, y, Graphics.HCENTER);
            
            if (selection == i)
            {
                GameCanvas.drawUpArrow(g, Engine.viewCenterX - GameCanvas.menuSpanX, y + Engine.fontHeight, 0, 0, 0xFFFFFF, 0);
                
                GameCanvas.drawDownArrow(g, Engine.viewCenterX + GameCanvas.menuSpanX, y + Engine.fontHeight, 0, 0, 0xFFFFFF, 0);
            }
        }
        
        GameCanvas.drawArrows(g, 5, -1);
    }
    
    public void onKey(int key, int keyCode)
    {
        // During the pages, 5 or the left soft key skips to the next page; on the menu it picks
        // the entry.
        if (key == GameCanvas.PRESS_SHOOT || key == GameCanvas.PRESS_LSK)
        {
            if (page < PAGE_COUNT)
            {
                start(page + 1);
            }
            else if (selection == 0)
            {
                // Play goes through SCENE_RELEASE before the game starts.
                canvas.setState(GameCanvas.SCENE_RELEASE);
            }
            else
            {
                canvas.destroy();
            }
        }
        else if (page == PAGE_COUNT)
        {
            // From 0, up gives -1, and -1 & 1 is 1; down from 1 gives 2, and 2 & 1 is 0.
            if (key == GameCanvas.PRESS_UP)
            {
                selection--;
            }
            else if (key == GameCanvas.PRESS_DOWN)
            {
                selection++;
            }
            
            // Two entries wrap by masking, as on the choice screens.
            selection &= 1;
        }
    }
}
