package src;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Settings, texts, fonts, images and music, shared by every scene. Language tables are the
 * resources /lang0.txt, /lang1.txt and so on, one text a line: its id, a space, the text.
 */
public final class Engine
{
    /**
     * The store holds one record, id 1, of three bytes: the first-run flag, the language and the
     * sound flag.
     */
    private static final String SETTINGS = "settings";
    
    public static String appVersion = "";
    
    public static byte language = -1;
    
    public static int facebookMode;
    
    public static boolean firstRun = true;
    
    public static int languageCount;
    
    public static byte selectedLanguage;
    
    public static boolean soundEnabled = true;
    
    public static Player soundPlayer;
    
    public static int screenWidth;
    
    public static int screenHeight;
    
    public static int viewWidth;
    
    public static int viewHeight;
    
    public static int screenCenterX;
    
    public static int screenCenterY;
    
    public static int viewCenterX;
    
    public static int viewCenterY;
    
    public static int quarterWidth;
    
    public static int quarterHeight;
    
    public static int eighthWidth;
    
    public static int eighthHeight;
    
    public static int fontHeight;
    
    public static int menuStyle = Font.STYLE_BOLD;
    
    public static int defaultStyle = Font.STYLE_PLAIN;
    
    public static String splashImageName;
    
    public static String logoImageName = "LOGO";
    
    private static Font font;
    
    private static String[] texts;
    
    private static Hashtable images = new Hashtable();
    
    private static int musicIndex = -1;
    
    /**
     * A saved record wins over default-lang, so the language of the first run stays.
     */
    public static void init(GameCanvas canvas)
    {
        // This stays true when the store or its record can't be read.
        firstRun = true;
        
        try
        {
            RecordStore store = RecordStore.openRecordStore(SETTINGS, false);
            
            byte[] record = store.getRecord(1);
            
            store.closeRecordStore();
            
            firstRun = record[0] != 0;
            
            // Byte 1 is selectedLanguage as saveSettings wrote it.
            language = record[1];
            
            soundEnabled = record[2] != 0;
        }
        catch (Exception e)
        {
            // No record yet: this is a first run.
        }
        
        // Tables are counted from /lang0.txt up to the first missing one, so a gap in the numbers
        // hides every later table.
        languageCount = 0;
        
        while (readText("/lang" + languageCount + ".txt") != null)
        {
            languageCount++;
        }
        
        // With no language set, the first table is loaded so the language screen has its names.
        selectedLanguage = language < 0 ? 0 : language;
        
        loadLanguage(selectedLanguage);
        
        setFontStyle(defaultStyle);
    }
    
    public static void loadLanguage(byte index)
    {
        String table = readText("/lang" + index + ".txt");
        
        // Ids run from 0 to 255. An id with no line stays null, and a repeated id keeps its last
        // line.
        texts = new String[256];
        
        int start = 0;
        
        // A last line without a newline is still read, and trim drops the carriage return of CRLF
        // lines. For example, "102 Play" sets texts[102] to "Play"; a line with no space after its
        // id is skipped.
        while (start < table.length())
        {
            int end = table.indexOf('\n', start);
            
            if (end < 0)
            {
                end = table.length();
            }
            
            String line = table.substring(start, end).trim();
            
            int space = line.indexOf(' ');
            
            if (space > 0)
            {
                // An id that is not a number throws NumberFormatException, and an id past 255
                // throws out of bounds.
                texts[Integer.parseInt(line.substring(0, space))] = line.substring(space + 1);
            }
            
            start = end + 1;
        }
    }
    
    public static String getText(int id)
    {
        return texts[id];
    }
    
    /**
     * Reads a whole UTF-8 resource, or gives null when it is missing.
     */
    static String readText(String name)
    {
        try
        {
            // A missing resource gives a null stream, so the read throws and the method answers
            // null.
            InputStream in = Engine.class.getResourceAsStream(name);
            
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            
            int b;
            
            while ((b = in.read()) >= 0)
            {
                bytes.write(b);
            }
            
            in.close();
            
            return new String(bytes.toByteArray(), "UTF-8");
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    public static void setFontStyle(int style)
    {
        font = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_MEDIUM);
        
        fontHeight = font.getHeight();
    }
    
    /**
     * Most callers give only the horizontal anchor, and lcdui needs a vertical one too, so the text
     * hangs from y.
     */
    public static void drawString(String text, int x, int y, int anchor)
    {
        Graphics g = GameCanvas.screenGraphics;
        
        g.setFont(font);
        
        // Text is always white.
        g.setColor(0xFFFFFF);
        
        g.drawString(text, x, y, anchor | Graphics.TOP);
    }
    
    public static void drawText(int id, int x, int y, int anchor)
    {
        drawString(getText(id), x, y, anchor);
    }
    
    /**
     * Sprites leave their clip behind, so the whole screen is opened again first.
     */
    public static void fillScreen(int color)
    {
        Graphics g = GameCanvas.screenGraphics;
        
        g.setClip(0, 0, screenWidth, screenHeight);
        
        g.setColor(color);
        
        g.fillRect(0, 0, screenWidth, screenHeight);
    }
    
    /**
     * Images are kept until releaseImages, so a second load of the same name costs nothing.
     */
    public static Image loadImage(String name, int flags)
    {
        Image image = (Image) images.get(name);
        
        // A missing image is not cached, so every call tries the file again and gives null.
        if (image == null)
        {
            try
            {
                image = Image.createImage("/" + name + ".png");
                
                images.put(name, image);
            }
            catch (Exception e)
            {
            }
        }
        
        return image;
    }
    
    public static void releaseImages()
    {
        images.clear();
    }
    
    public static void releaseAll()
    {
        releaseImages();
        
        GameCanvas.menuSprite = null;
        
        GameCanvas.loadSprite = null;
        
        // GameScreen.paint makes the game sheet again when it is next needed.
        GameScreen.releaseAssets();
    }
    
    /**
     * With no sound device the player fails to open; the game then goes on silent.
     */
    public static void playMusic(int index, boolean loop)
    {
        // With sound off nothing is stopped or started, and musicIndex keeps its old value.
        if (!soundEnabled)
        {
            return;
        }
        
        // Only one player is open at a time.
        stopMusic();
        
        // This is set before the player opens, but isMusicPlaying also needs a player, so a failed
        // start reads as not playing.
        musicIndex = index;
        
        try
        {
            soundPlayer = Manager.createPlayer(Engine.class.getResourceAsStream("/music" + index + ".mid"), "audio/midi");
            
            // A loop count of -1 repeats without end; 1 plays the track once.
            soundPlayer.setLoopCount(loop ? -1 : 1);
            
            soundPlayer.start();
        }
        catch (Exception e)
        {
            soundPlayer = null;
        }
    }
    
    public static void stopMusic()
    {
        if (soundPlayer != null)
        {
            soundPlayer.close();
            
            soundPlayer = null;
        }
    }
    
    public static boolean isMusicPlaying(int index)
    {
        return soundPlayer != null && musicIndex == index;
    }
    
    /**
     * A track that has ended leaves the player, so isMusicPlaying tells the truth.
     */
    public static void updateSound()
    {
        // Any state but STARTED counts, so a player stopped from outside is dropped too.
        if (soundPlayer != null && soundPlayer.getState() != Player.STARTED)
        {
            stopMusic();
        }
    }
    
    /**
     * Every caller passes false; there is only the music to stop.
     */
    public static void stopAllSounds(boolean keepPlayer)
    {
        stopMusic();
    }
    
    /**
     * Every caller passes true, and the record is always written.
     */
    public static void saveSettings(boolean write)
    {
        // The bytes are in the order init reads them: first run, language, sound.
        byte[] record = { (byte) (firstRun ? 1 : 0), selectedLanguage, (byte) (soundEnabled ? 1 : 0) };
        
        try
        {
            // Passing true creates the store on the first save.
            RecordStore store = RecordStore.openRecordStore(SETTINGS, true);
            
            // In a new store the first record added gets id 1, the id init reads.
            if (store.getNumRecords() == 0)
            {
                store.addRecord(record, 0, record.length);
            }
            else
            {
                store.setRecord(1, record, 0, record.length);
            }
            
            store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }
}
