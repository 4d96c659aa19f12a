/*
 * Draws captcha images from a built-in dot font, and agreement images with a frame, signatures and
 * text, and encodes each as PNG bytes; the static block turns on headless AWT unless that property
 * is already set, so drawing can run without a display.
 */
package stubserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/** Draws the images the server serves: captcha codes and the agreement. */
final class Render {

    /** Digits 0-9 as 5x7 dot rows, so the captcha needs no installed font. */
    private static final String[] DIGITS = {
            "01110100011001110101110011000101110", "00100011000010000100001000010001110",
            "01110100010000100010001000100011111", "11111000100010000010000011000101110",
            "00010001100101010010111110001000010", "11111100001111000001000011000101110",
            "00110010001000011110100011000101110", "11111000010001000100010000100001000",
            "01110100011000101110100011000101110", "01110100011000101111000010001001100",
    };

    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    private Render() {
    }

    /** A PNG of the digits, each placed and coloured at random over noise lines. */
    static byte[] captcha(String text, Random random) throws IOException {
        int cell = 4;
        BufferedImage img = new BufferedImage(24 * text.length() + 12, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2F2EE));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setStroke(new BasicStroke(1.2f));
        for (int k = 0; k < 6; k++) {
            g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
            g.drawLine(random.nextInt(img.getWidth()), random.nextInt(40), random.nextInt(img.getWidth()), random.nextInt(40));
        }
        for (int k = 0; k < text.length(); k++) {
            String dots = DIGITS[text.charAt(k) - '0'];
            int x0 = 8 + k * 24 + random.nextInt(4);
            int y0 = 3 + random.nextInt(7);
            g.setColor(new Color(random.nextInt(110), random.nextInt(110), random.nextInt(110)));
            for (int d = 0; d < dots.length(); d++) {
                if (dots.charAt(d) == '1') {
                    g.fillRect(x0 + (d % 5) * cell, y0 + (d / 5) * cell, cell, cell);
                }
            }
        }
        g.dispose();
        return png(img);
    }

    /**
     * The agreement: title, lines of text, the two signatures (JPEG/PNG bytes, or null when the
     * party refused) and the date. Text uses the first installed font that shows the title.
     */
    static byte[] agreement(String title, List<String> lines, byte[] otherSig, byte[] ownSig, String date) throws IOException {
        int width = 720;
        int height = 150 + lines.size() * 34 + 200;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        g.drawRect(10, 10, width - 21, height - 21);
        int y = 150 + lines.size() * 34;
        drawSignature(g, otherSig, 40, y);
        drawSignature(g, ownSig, 380, y);
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            String family = fontFor(title);
            g.setFont(new Font(family, Font.BOLD, 28));
            g.drawString(title, (width - g.getFontMetrics().stringWidth(title)) / 2, 70);
            g.setFont(new Font(family, Font.PLAIN, 20));
            for (int k = 0; k < lines.size(); k++) {
                g.drawString(lines.get(k), 40, 130 + k * 34);
            }
            g.drawString("甲方签字", 40, y - 8);
            g.drawString("乙方签字", 380, y - 8);
            g.drawString(date, width - 40 - g.getFontMetrics().stringWidth(date), height - 30);
        } catch (RuntimeException | Error noFonts) {
            // a machine without fonts still gets the frame and the signatures
        }
        g.dispose();
        return png(img);
    }

    private static void drawSignature(Graphics2D g, byte[] data, int x, int y) throws IOException {
        g.setColor(Color.GRAY);
        g.drawRect(x, y, 300, 150);
        BufferedImage sig = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
        if (sig != null) {
            double scale = Math.min(296.0 / sig.getWidth(), 146.0 / sig.getHeight());
            g.drawImage(sig, x + 2, y + 2, (int) (sig.getWidth() * scale), (int) (sig.getHeight() * scale), null);
        } else {
            g.drawLine(x, y, x + 300, y + 150);
        }
        g.setColor(Color.BLACK);
    }

    private static String fontFor(String text) {
        for (String family : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
            if (new Font(family, Font.PLAIN, 20).canDisplayUpTo(text) == -1) {
                return family;
            }
        }
        return Font.SANS_SERIF;
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
