package src;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The image /NAME.png cut into frames by the text resource /NAME.txt, one frame a line:
 * x y width height.
 */
public final class SpriteSheet
{
    /**
     * This is shared by every sheet, and setGraphics must run before any drawFrame.
     */
    private static Graphics graphics;
    
    private final Image image;
    
    private final int[] frameXs;
    
    private final int[] frameYs;
    
    public final int[] frameWidths;
    
    public final int[] frameHeights;
    
    public SpriteSheet(String name)
    {
        image = Engine.loadImage(name, 0);
        
        String table = Engine.readText("/" + name + ".txt");
        
        // All numbers of the table in a row, four to a frame.
        int[] numbers = new int[table.length()];
        
        // There can be at most table.length() numbers, since each takes at least one character.
        int count = 0;
        
        // A value of -1 means no digits are pending.
        int value = -1;
        
        // The extra pass reads a space past the end, so a last number with no newline after it is
        // kept.
        for (int i = 0; i <= table.length(); i++)
        {
            char c = i < table.length() ? table.charAt(i) : ' ';
            
            // Any other character ends a number. A minus sign is not read, so every value is zero
            // or more.
            if (c >= '0' && c <= '9')
            {
                value = (value < 0 ? 0 : value * 10) + (c - '0');
            }
            else if (value >= 0)
            {
                numbers[count++] = value;
                
                value = -1;
            }
        }
        
        // A last frame with fewer than four numbers is dropped.
        frameXs = new int[count / 4];
        
        frameYs = new int[count / 4];
        
        frameWidths = new int[count / 4];
        
        frameHeights = new int[count / 4];
        
        for (int i = 0; i < count / 4; i++)
        {
            frameXs[i] = numbers[i * 4];
            
            frameYs[i] = numbers[i * 4 + 1];
            
            frameWidths[i] = numbers[i * 4 + 2];
            
            frameHeights[i] = numbers[i * 4 + 3];
        }
    }
    
    public static void setGraphics(Graphics g)
    {
        graphics = g;
    }
    
    /**
     * The clip limits drawing to the one frame, and is then opened to the whole screen again.
     */
    public void drawFrame(int frame, int x, int y)
    {
        graphics.setClip(x, y, frameWidths[frame], frameHeights[frame]);
        
        // The image is shifted so the frame's corner lands on x, y: a frame at 16, 0 draws the
        // image from x - 16. An anchor of 0 means top left.
        graphics.drawImage(image, x - frameXs[frame], y - frameYs[frame], 0);
        
        graphics.setClip(0, 0, Engine.screenWidth, Engine.screenHeight);
    }
}
