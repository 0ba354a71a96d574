// Stand-in for the phone's Nokia UI API: a Canvas that takes the whole screen. The host sends the
// soft keys to a full-screen canvas as key codes -6 and -7.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
