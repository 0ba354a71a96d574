// Stand-in for the phone's Nokia UI API: the extra drawing calls the game makes.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    int ROTATE_90 = 90;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    void setARGBColor(int argbColor);

    void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);

    void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);
}
