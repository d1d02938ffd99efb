import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The text engine: fonts, the texts of every language, wrapping and drawing. Font handles are
 * indexes into fonts and colors, filled by loadResources from /-/f. Texts are looked up by id in
 * the current language, filled by loadTexts from /-/t. Align codes are 4 left, 5 centred and 6
 * right of x; the y of a single string is its vertical centre.
 */
public class MathUtil {
    /**
     * Index of the current language, in the order of the sections of the text resource.
     */
    public static int language = 0;

    public static int font = 0;

    public static int textFont = 1;

    public static int menuFont = 2;

    public static int labelFont = 3;

    /**
     * Colour (0xRRGGBB) of the action menu labels.
     */
    public static int labelColor = 0xFFFFFF;

    private static final String[] handleNames = {"font", "textFont", "menuFont", "labelFont"};

    private static Font[] fonts = new Font[handleNames.length];

    private static int[] colors = new int[handleNames.length];

    private static String[] languageNames;

    private static Hashtable[] texts;

    /**
     * Each line of the font resource is "handle face style size colour": the MIDP Font constants
     * and a hex RRGGBB colour; the line "labelColor colour" sets labelColor.
     */
    public static void loadResources(String name) {
        String[] lines = readLines(name);
        for (int i = 0; i < lines.length; i++) {
            String[] fields = split(lines[i], ' ');
            if (fields[0].equals("labelColor")) {
                labelColor = Integer.parseInt(fields[1], 16);
            }
            for (int h = 0; h < handleNames.length; h++) {
                if (fields[0].equals(handleNames[h])) {
                    fonts[h] = Font.getFont(Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]));
                    colors[h] = Integer.parseInt(fields[4], 16);
                }
            }
        }
    }

    /**
     * A line ":Name" starts the next language, and Name is text -10 - k of language k in every
     * language. Other lines are "id text", where \n stands for a line break.
     */
    public static void loadTexts(String name) {
        String[] lines = readLines(name);
        Vector names = new Vector();
        Vector tables = new Vector();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].charAt(0) == ':') {
                names.addElement(lines[i].substring(1));
                tables.addElement(new Hashtable());
            } else {
                int space = lines[i].indexOf(' ');
                String text = lines[i].substring(space + 1);
                int k;
                while ((k = text.indexOf("\\n")) >= 0) {
                    text = text.substring(0, k) + '\n' + text.substring(k + 2);
                }
                ((Hashtable) tables.lastElement()).put(new Integer(Integer.parseInt(lines[i].substring(0, space))), text);
            }
        }
        languageNames = new String[names.size()];
        names.copyInto(languageNames);
        texts = new Hashtable[tables.size()];
        tables.copyInto(texts);
    }

    public static int getLanguageCount() {
        return languageNames.length;
    }

    /**
     * Id -2 is the sound row of the options list: text -2 while sound is on, -3 while it is off.
     * A missing id gives an empty string.
     */
    private static String getText(int id) {
        if (id <= -10) {
            return languageNames[-10 - id];
        }
        if ((id == -2) && (!GameConfig.soundOn)) {
            id = -3;
        }
        Object text = texts[language].get(new Integer(id));
        return text == null ? "" : (String) text;
    }

    public static int fontHeight(int font) {
        return fonts[font].getHeight();
    }

    public static int randomBelow(int maxValue) {
        return GameScreen.randomBelow(maxValue);
    }

    /**
     * Breaks the text at spaces and at its own line breaks so that no line is wider than widthPx
     * (a longer word is cut). The result is the text itself, one char per entry, with '\n' between
     * the lines. A new text is shown from the top, so the scroll position is reset.
     */
    public static short[] wrapText(int textId, int widthPx, int font) {
        String text = getText(textId);
        Font f = fonts[font];
        StringBuffer out = new StringBuffer();
        String line = "";
        int i = 0;
        while (i <= text.length()) {
            int end = i;
            while ((end < text.length()) && (text.charAt(end) != ' ') && (text.charAt(end) != '\n')) {
                end++;
            }
            String word = text.substring(i, end);
            if ((line.length() > 0) && (f.stringWidth(line + " " + word) > widthPx)) {
                out.append(line).append('\n');
                line = "";
            }
            if (line.length() == 0) {
                while ((word.length() > 1) && (f.stringWidth(word) > widthPx)) {
                    int k = word.length() - 1;
                    while ((k > 1) && (f.stringWidth(word.substring(0, k)) > widthPx)) {
                        k--;
                    }
                    out.append(word.substring(0, k)).append('\n');
                    word = word.substring(k);
                }
                line = word;
            } else {
                line = line + " " + word;
            }
            if ((end == text.length()) || (text.charAt(end) == '\n')) {
                out.append(line);
                if (end < text.length()) {
                    out.append('\n');
                }
                line = "";
            }
            i = end + 1;
        }
        short[] lines = new short[out.length()];
        for (i = 0; i < lines.length; i++) {
            lines[i] = (short) out.charAt(i);
        }
        GameCanvas.textScrollPos = 0;
        return lines;
    }

    /**
     * Text screens: draws wrapped lines in rect {x1, y1, x2, y2} and returns the scroll position
     * (the first line shown). UP and DOWN scroll by one line per press; s_up and s_down mark more
     * text above or below.
     */
    public static int drawText(Graphics g, short[] lines, int scroll, int[] rect, int align, int font) {
        return drawLines(g, lines, scroll, rect, align, font, Hud.scrollUp, Hud.scrollDown, rect[2] - 8);
    }

    /**
     * The paper: as drawText, with the paper's arrows in its right margin, where GameScreen takes
     * taps on them.
     */
    public static int drawScrollingText(Graphics g, short[] lines, int scroll, int[] rect, int align, int font) {
        return drawLines(g, lines, scroll, rect, align, font, Hud.hudArrowUp, Hud.hudArrowDown, rect[2] + 10);
    }

    private static int drawLines(Graphics g, short[] lines, int scroll, int[] rect, int align, int font, Image up, Image down, int arrowX) {
        char[] chars = new char[lines == null ? 0 : lines.length];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) lines[i];
        }
        String[] rows = split(new String(chars), '\n');
        int h = fonts[font].getHeight();
        int visible = Math.max(1, (rect[3] - rect[1]) / h);
        if (GameCanvas.keyStates[GameCanvas.UP]) {
            GameCanvas.keyStates[GameCanvas.UP] = false;
            scroll--;
        } else if (GameCanvas.keyStates[GameCanvas.DOWN]) {
            GameCanvas.keyStates[GameCanvas.DOWN] = false;
            scroll++;
        }
        scroll = Math.max(0, Math.min(scroll, rows.length - visible));
        // A text that fits is centred vertically; a longer one starts at the top.
        int y = rect[1] + Math.max(0, (rect[3] - rect[1] - rows.length * h) / 2) + h / 2;
        int x = align == 4 ? rect[0] : (align == 6 ? rect[2] : (rect[0] + rect[2]) / 2);
        g.setClip(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]);
        for (int i = scroll; (i < rows.length) && (i < scroll + visible); i++) {
            draw(g, rows[i], x, y + (i - scroll) * h, align, font, colors[font]);
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if ((scroll > 0) && (up != null)) {
            g.drawImage(up, arrowX, rect[1], Graphics.HCENTER | Graphics.TOP);
        }
        if ((scroll + visible < rows.length) && (down != null)) {
            g.drawImage(down, arrowX, rect[3], Graphics.HCENTER | Graphics.BOTTOM);
        }
        return scroll;
    }

    /**
     * HUD numbers: a whole number of 10000 or more (or -10000 or less) is shown in thousands with
     * a K, anything else as it is.
     */
    public static String formatAmount(String text) {
        try {
            int n = Integer.parseInt(text);
            if ((n >= 10000) || (n <= -10000)) {
                return n / 1000 + "K";
            }
        } catch (Exception e) {
        }
        return text;
    }

    public static void drawText(Graphics g, String text, int x, int y, int align, int font) {
        draw(g, text, x, y, align, font, colors[font]);
    }

    public static void drawString(Graphics g, int textId, int x, int y, int align, int font) {
        draw(g, getText(textId), x, y, align, font, colors[font]);
    }

    public static void drawLabel(Graphics g, int textId, int x, int y, int align, int font) {
        draw(g, getText(textId), x, y, align, font, colors[font]);
    }

    /**
     * As drawLabel, in the colour given by style (labelColor for the action menu).
     */
    public static void drawLabel(Graphics g, int textId, int x, int y, int align, int style, int font) {
        draw(g, getText(textId), x, y, align, font, style);
    }

    private static void draw(Graphics g, String text, int x, int y, int align, int font, int color) {
        g.setFont(fonts[font]);
        g.setColor(color);
        g.drawString(text, x, y - fonts[font].getHeight() / 2, (align == 4 ? Graphics.LEFT : (align == 6 ? Graphics.RIGHT : Graphics.HCENTER)) | Graphics.TOP);
    }

    private static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Reads /-/name as UTF-8 and returns its lines, trimmed, without empty lines and lines
     * starting with #.
     */
    private static String[] readLines(String name) {
        Vector lines = new Vector();
        try {
            InputStream in = GameMidlet.midlet.getClass().getResourceAsStream("/-/" + name);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                data.write(buffer, 0, n);
            }
            in.close();
            String[] all = split(new String(data.toByteArray(), "UTF-8"), '\n');
            for (int i = 0; i < all.length; i++) {
                String line = all[i].trim();
                if ((line.length() > 0) && (line.charAt(0) != '#')) {
                    lines.addElement(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
