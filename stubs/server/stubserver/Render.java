package stubserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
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

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
