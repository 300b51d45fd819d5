package src;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Font;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Runs the MIDlet in MicroEmulator with no window, from a copy of the shipped JAD, and plays it
 * with the phone's keys. Each test class runs in a JVM of its own.
 */
final class Phone
{
    /**
     * These must equal the canvas's state numbers for these scenes, since the tests compare them
     * with canvas.state.
     */
    static final int SCENE_GAME = 16;

    static final int SCENE_LOGO = 64;

    static final int SCENE_SPLASH = 65;

    static final int SCENE_LANGUAGE = 66;

    static final int SCENE_SOUND = 67;

    /**
     * The JAD is made once per JVM and rewritten on every run.
     */
    private static File jad;

    /**
     * Starts the MIDlet, or starts it again in the same emulator, whose memory RMS keeps the
     * settings record. extra holds JAD lines beyond the shipped ones.
     */
    static GameCanvas run(String extra) throws Exception
    {
        // The old canvas is kept so the code can tell when the relaunch has made a new one.
        GameCanvas old = GameCanvas.instance;

        boolean first = jad == null;

        if (first)
        {
            jad = File.createTempFile("game", ".jad");

            jad.deleteOnExit();
        }

        // The file holds the shipped JAD plus extra, so one run's extra lines never reach the
        // next.
        Files.write(jad.toPath(), (new String(Files.readAllBytes(Paths.get("src/main/jad/game.jad")), "UTF-8") + extra).getBytes("UTF-8"));

        if (first)
        {
            // Only the first run starts the emulator; later runs launch the MIDlet again in it.
            Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", jad.getPath(), "src.MainMIDlet" });
        }
        else
        {
            // A phone starts each launch in a new VM; here the statics stay, so those that one
            // launch sets for the next are cleared.
            Engine.language = -1;

            GameCanvas.introScene = null;

            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }

        // showNotify clears the keys, so none is pressed before the first frames.
        waitFor(() -> GameCanvas.instance != old && GameCanvas.instance.isShown(), 5000);

        Thread.sleep(300);

        return GameCanvas.instance;
    }

    /**
     * From a first run with default-lang and sound on, through splash and logo to the cinematic.
     */
    static GameCanvas toCinematic() throws Exception
    {
        GameCanvas canvas = run("default-lang: 0\n");

        press(canvas, GameCanvas.KEY_NUM5);

        // Splash and logo take their time, and 12 seconds bounds them.
        if (!waitFor(() -> canvas.state == GameCanvas.SCENE_CINEMATIC, 12000))
        {
            throw new AssertionError("no cinematic");
        }

        return canvas;
    }

    static void press(GameCanvas canvas, int keyCode)
    {
        // A key is held only between these two calls.
        canvas.keyPressed(keyCode);

        canvas.keyReleased(keyCode);
    }

    static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;

        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            Thread.sleep(10);
        }

        // The condition is checked once more, so one met at the deadline still counts.
        return condition.getAsBoolean();
    }

    /**
     * True when the screen is black but for one line of text as wide as the text with that id, in
     * the menu font, centred.
     */
    static boolean shows(int id)
    {
        int width = Engine.screenWidth;

        int[] pixels = new int[width * Engine.screenHeight];

        ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage().getRGB(pixels, 0, width, 0, 0, width, Engine.screenHeight);

        // These are the bounds of every non-black pixel; a black screen leaves right at -1.
        int left = width, right = -1, top = Engine.screenHeight, bottom = -1;

        for (int i = 0; i < pixels.length; i++)
        {
            // Alpha is masked off.
            if ((pixels[i] & 0xFFFFFF) != 0)
            {
                left = Math.min(left, i % width);

                right = Math.max(right, i % width);

                top = Math.min(top, i / width);

                bottom = Math.max(bottom, i / width);
            }
        }

        Font font = Font.getFont(Font.FACE_SYSTEM, Engine.menuStyle, Font.SIZE_MEDIUM);

        // The text must be one line high, within 3 pixels of its expected width, and centred, with
        // left + right within 3 of the screen width.
        return bottom - top < font.getHeight() && Math.abs(font.stringWidth(Engine.getText(id)) - (right - left + 1)) <= 3 && Math.abs(left + right - width) <= 3;
    }
}
