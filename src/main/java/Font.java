import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The game's text font: one of the device's fonts in one colour, with line wrapping.
 */
final class Font {
    /** Set for texts wrapped by characters rather than at spaces. */
    static boolean characterWrap = false;

    private final javax.microedition.lcdui.Font font;
    private final int color;

    Font(int style, int size, int color) {
        font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, style, size);
        this.color = color;
    }

    int getHeight() {
        return font.getHeight();
    }

    int stringWidth(String s) {
        return font.stringWidth(s);
    }

    void drawString(Graphics g, String s, int x, int y, int anchor) {
        g.setFont(font);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /** The text with a line break wherever the next character would pass width. */
    String prepareText(String text, int width) {
        StringBuffer out = new StringBuffer();
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lineWidth = 0;
            } else {
                if (lineWidth > 0 && lineWidth + font.charWidth(c) > width) {
                    out.append('\n');
                    lineWidth = 0;
                }
                lineWidth += font.charWidth(c);
            }
            out.append(c);
        }
        return out.toString();
    }

    /** Lines no wider than width, broken at spaces ('\n' always breaks); a longer word is cut. */
    Vector wrap(String text, int width) {
        Vector lines = new Vector();
        String[] paragraphs = Config.split(text, '\n');
        for (int p = 0; p < paragraphs.length; p++) {
            String[] words = Config.split(paragraphs[p], ' ');
            String line = "";
            for (int i = 0; i < words.length; i++) {
                String joined = line.length() == 0 ? words[i] : line + " " + words[i];
                if (stringWidth(joined) <= width) {
                    line = joined;
                    continue;
                }
                if (line.length() > 0) lines.addElement(line);
                String[] cut = Config.split(prepareText(words[i], width), '\n');
                for (int j = 0; j < cut.length - 1; j++) lines.addElement(cut[j]);
                line = cut[cut.length - 1];
            }
            lines.addElement(line);
        }
        return lines;
    }
}
