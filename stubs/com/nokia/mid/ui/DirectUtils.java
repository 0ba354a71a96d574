// Stand-in for the phone's Nokia UI API: a DirectGraphics that draws on the MIDP 2.0 Graphics it
// wraps. MIDP has no alpha for shapes, so only the colour of an ARGB value is used.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                // ROTATE_90 turns counter-clockwise; Sprite's transforms turn clockwise
                int transform = manipulation == ROTATE_90 ? Sprite.TRANS_ROT270 : Sprite.TRANS_NONE;
                // Other manipulations draw unturned here, unlike Nokia's, which also flips.
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }

            public void setARGBColor(int argbColor) {
                g.setColor(argbColor & 0xffffff);
            }

            public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
                setARGBColor(argbColor);
                g.fillTriangle(x1, y1, x2, y2, x3, y3);
            }

            public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
                setARGBColor(argbColor);
                g.drawLine(x1, y1, x2, y2);
                g.drawLine(x2, y2, x3, y3);
                g.drawLine(x3, y3, x1, y1);
            }
        };
    }
}
