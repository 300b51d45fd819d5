/*
 * Hands the application lifecycle to the game canvas: the constructor builds it, startApp shows
 * it, pauseApp pauses it and destroyApp shuts it down.
 */
package src;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMIDlet extends MIDlet
{
    private GameCanvas game;
    
    public MainMIDlet()
    {
        super();
        
        try
        {
            game = new GameCanvas(this);
            
            resumeRequest();
        }
        catch (Exception exception)
        {
            // Nothing in the try throws a checked exception, so the cause goes on to the host.
            throw (RuntimeException) exception;
        }
    }
    
    public final void pauseApp()
    { 
        game.pause(); 

        notifyPaused();
    }
    
    public final void startApp()
    { 
        // The display is set before setCurrent because showing the canvas runs code that calls
        // display.callSerially.
        game.display = Display.getDisplay(this);
        
        game.display.setCurrent(game);
        
    }
    
    public final void destroyApp(boolean unconditional)
    {
        game.shutdown();
        
        game = null;
        
        notifyDestroyed();
    }
}
