import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each test starts the WildParty MIDlet in MicroEmulator's headless mode, with an empty record
 * store in memory, and plays it through the keys of its canvases. The game's own 60 ms timer and
 * the host's repaints drive it.
 */
public class WildPartyTest {

    /**
     * A check that await repeats every 10 ms. It reads fields written by the emulator's threads,
     * so each call sees whatever the game has reached by then.
     */
    interface Condition {
        boolean holds();
    }

    /**
     * Collects everything printed while a test runs, including each "Sound: tone of" line.
     * soundOffPlaysNoTone resets it so that earlier tones don't count.
     */
    private final ByteArrayOutputStream tones = new ByteArrayOutputStream();
    /**
     * Kept so that stop can put the real standard output back after each test.
     */
    private final PrintStream stdout = System.out;
    private WildParty p;

    @Before
    public void start() throws Exception {
        // Redirected before launch, so the splash-stage check sees every tone from the start.
        // Autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(tones, true));
        // The previous test's game can still be the current MIDlet, so waiting for a different
        // instance keeps p from pointing at it.
        final Object before = MIDletBridge.getCurrentMIDlet();
        // Headless.main does not return while the emulator runs, so it gets its own thread and the
        // test thread stays free to poll.
        new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "WildParty"});
            }
        }).start();
        await(new Condition() { public boolean holds() {
            return MIDletBridge.getCurrentMIDlet() instanceof WildParty && MIDletBridge.getCurrentMIDlet() != before; } });
        p = (WildParty) MIDletBridge.getCurrentMIDlet();
    }

    @After
    public void stop() {
        System.setOut(stdout);
        p.state = 20; // leaves this game's timer idle while the next test runs
    }

    private void await(Condition c) throws InterruptedException {
        // Polls every 10 ms for up to 15 s. If the game never reaches the condition, the test
        // fails with "timed out" instead of hanging.
        for (long end = System.currentTimeMillis() + 15000; !c.holds(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private void awaitState(final int state) throws InterruptedException {
        await(new Condition() { public boolean holds() {
            // Waiting for the canvas to be shown as well as for the state keeps the next key from
            // going to a canvas that is still on display.
            Canvas shown = state == 20 ? p.gameover : p.intro; // End sets state 20 before gameover
            return p.state == state && shown != null && shown.isShown(); } });
    }

    private void press(int gameAction) {
        // The code is mapped through the intro canvas even when another canvas gets it. This
        // assumes all the canvases share one key mapping.
        key(p.intro.getKeyCode(gameAction));
    }

    /** Presses and releases a key on the canvas that the display shows, as the host does. */
    private void key(int keyCode) {
        // Only the game canvas also gets a release. The playing test relies on this, since a held
        // RIGHT key scrolls until it is released.
        if (p.display.getCurrent() == p.gameCanvas) {
            p.gameCanvas.keyPressed(keyCode);
            p.gameCanvas.keyReleased(keyCode);
        } else if (p.display.getCurrent() == p.intro) {
            p.intro.keyPressed(keyCode);
        } else {
            p.gameover.keyPressed(keyCode);
        }
    }

    /** Moves the menu cursor to the given row, a key press per tick. */
    private void select(final int row) throws InterruptedException {
        // Each DOWN moves the cursor one row. Waiting for selectno to change before the next press
        // keeps two presses from landing in one tick.
        while (p.selectno != row) {
            final int from = p.selectno;
            press(Canvas.DOWN);
            await(new Condition() { public boolean holds() { return p.selectno != from; } });
        }
    }

    private void toMenu() throws InterruptedException {
        // State 1 follows the splash, and FIRE there leads to state 2, the menu with the cursor on
        // row 1.
        awaitState(1);
        press(Canvas.FIRE);
        awaitState(2);
    }

    private void play() throws InterruptedException {
        toMenu();
        press(Canvas.FIRE);
        awaitPlay();
    }

    private void awaitPlay() throws InterruptedException {
        // Phase 2 is the level-complete screen that the level tests set, so play has begun only at
        // phase 1 with the game canvas shown.
        await(new Condition() { public boolean holds() { return p.gameCanvas.isShown() && p.phase == 1; } });
    }

    /** Sets the room's scroll and the hand over thing i, as far as the hand can go, and presses FIRE. */
    private void fireAt(int i) throws InterruptedException {
        // Waits until canim and msgcnt are both 0, so each press lands on a settled room and a
        // refused store's message is over.
        await(new Condition() { public boolean holds() { return p.canim == 0 && p.msgcnt == 0; } });
        // Puts thing i under the hand. For example, with glovex at 40 and wildx[i] at 100, bgx
        // becomes -60.
        p.bgx = p.glovex - p.wildx[i];
        // Clamped to 3..105, so a thing at y 120 gets the hand at 105 and one at y 0 gets it at 3.
        p.glovey = Math.max(3, Math.min(105, p.wildy[i]));
        press(Canvas.FIRE);
    }

    /** Puts every thing of the room away by hand: 7 in the big wardrobe, 3 in the drawer, 5 in the small one. */
    private void clearRoom() throws InterruptedException {
        // Index 0 and the skipped indices are not picked up; 0, 5 and 13 are where things are put.
        for (int i = 1; i < 24; i++) {
            if (i == 4 || i == 5 || i == 9 || i == 13 || i == 14 || i == 16) {
                continue;
            }
            fireAt(i);
            // Things 7 and 11 are not carried after a FIRE, as the playing test shows for 7, so
            // they need no second press.
            if (i != 7 && i != 11) {
                assertEquals(i, p.carried);
                // Fills 0 until cap1 reaches 7, then 5 until cap2 reaches 3, then 13. Of the 23
                // indices, 6 are skipped and 2 are straightened, which leaves 15 to carry: 7 + 3 +
                // 5.
                fireAt(p.cap1 < 7 ? 0 : p.cap2 < 3 ? 5 : 13);
                assertEquals(0, p.carried);
            }
        }
    }

    @Test
    public void startShowsSplashThenTitleWithIntroTone() throws Exception {
        // count above 5 means the splash has been up for several ticks. No tone line yet shows
        // that the intro tone belongs to the title.
        await(new Condition() { public boolean holds() { return p.state == 0 && p.intro.isShown() && p.count > 5; } });
        assertFalse(tones.toString().contains("tone of"));
        awaitState(1);
        assertTrue(tones.toString().contains("tone of 8 bytes, gain 150"));
        press(Canvas.FIRE);
        awaitState(2);
        assertEquals(1, p.selectno);
        MIDletBridge.getMIDletAccess(p).pauseApp();
        MIDletBridge.getMIDletAccess(p).startApp(); // the host resumes the game where it was
        assertEquals(2, p.state);
    }

    @Test
    public void menuCursorWrapsAndFireOpensPage() throws Exception {
        toMenu();
        press(Canvas.UP);
        // UP from row 1 wraps to row 7 at selecty 99, and rows are 12 apart: row 1 is at 27, row 2
        // at 39, and 27 + 6 × 12 = 99.
        await(new Condition() { public boolean holds() { return p.selectno == 7; } });
        assertEquals(99, p.selecty);
        press(Canvas.DOWN);
        await(new Condition() { public boolean holds() { return p.selectno == 1; } });
        assertEquals(27, p.selecty);
        select(2);
        assertEquals(39, p.selecty);
        press(Canvas.FIRE);
        awaitState(3);
    }

    @Test
    public void playingMovesHandStoresAndStraightensThings() throws Exception {
        play();
        // Waits for the timer to leave 180 before holding a key.
        await(new Condition() { public boolean holds() { return p.time < 180; } });
        // RIGHT is held, not tapped, and released only once bgx reaches -10. bgdir back at 0 shows
        // the release stopped the scroll.
        p.gameCanvas.keyPressed(p.gameCanvas.getKeyCode(Canvas.RIGHT));
        await(new Condition() { public boolean holds() { return p.bgx <= -10; } });
        p.gameCanvas.keyReleased(p.gameCanvas.getKeyCode(Canvas.RIGHT));
        assertEquals(0, p.bgdir);

        fireAt(1);
        assertEquals(1, p.carried);
        assertEquals(1, p.taken[1]);
        fireAt(0);
        // Storing the first thing drops wcollect from 17 to 16 and moves taken[1] from 1, carried,
        // to 2, stored.
        assertEquals(16, p.wcollect);
        assertEquals(1, p.cap1);
        assertEquals(2, p.taken[1]);
        await(new Condition() { public boolean holds() { return p.canim == 0; } });
        assertTrue(tones.toString().contains("tone of 6 bytes, gain 75"));

        fireAt(7);
        assertEquals(2, p.taken[7]);
        assertEquals(15, p.wcollect);
        assertEquals(0, p.carried);

        // FIRE at container 5 with empty hands changes nothing: there is no carry, cap2 stays 0
        // and wcollect stays 15.
        fireAt(5);
        assertEquals(0, p.taken[5]);
        assertEquals(0, p.carried);
        assertEquals(0, p.cap2);
        assertEquals(15, p.wcollect);
    }

    @Test
    public void clearedLevelShowsCompleteAndFireStartsNextLevel() throws Exception {
        play();
        clearRoom();
        await(new Condition() { public boolean holds() { return p.phase == 2; } });
        assertEquals(0, p.wcollect);
        press(Canvas.FIRE);
        assertEquals(2, p.level);
        // Level 2 starts with 120 and level 3 with 90, against 180 for level 1, and each refills
        // wcollect to 17.
        assertEquals(120, p.time);
        assertEquals(17, p.wcollect);
        awaitPlay();
    }

    @Test
    public void winningLevelThreeShowsWinAndStoresThree() throws Exception {
        play();
        // Jumps straight to level 2's complete screen instead of clearing two rooms.
        p.level = 2;
        p.phase = 2; // the level-complete screen of level 2
        press(Canvas.FIRE);
        assertEquals(3, p.level);
        assertEquals(90, p.time);
        awaitPlay();
        clearRoom();
        awaitState(20);
        assertEquals(1, p.win);
        assertEquals(3, p.HighScoreDisplayDB());
    }

    @Test
    public void timeOutEndsGameStoresABetterScoreAndPlaysAgain() throws Exception {
        play();
        // Time 1 ends the game at the next tick. Losing on level 3 stores 2, and the later loss on
        // level 2 scores 1, so 2 stays stored.
        p.level = 3;
        p.time = 1;
        awaitState(20);
        assertEquals(0, p.win);
        assertEquals(2, p.level);
        assertEquals(2, p.HighScoreDisplayDB());

        press(Canvas.FIRE);
        awaitState(2);
        assertEquals(1, p.level);
        press(Canvas.FIRE);
        awaitPlay();
        assertEquals(0, p.gameend);
        p.level = 2;
        p.time = 1;
        awaitState(20);
        assertEquals(1, p.level);
        assertEquals(2, p.HighScoreDisplayDB());
    }

    @Test
    public void fullContainerKeepsThingAndGirlfriendWithNowhereEndsGame() throws Exception {
        play();
        // cap2 at 3 fills container 5, so thing 1 is refused with a message and stays in the hand.
        p.cap2 = 3;
        fireAt(1);
        fireAt(5);
        assertTrue(p.msgcnt > 0);
        assertEquals(1, p.carried);
        assertEquals(1, p.taken[1]);
        await(new Condition() { public boolean holds() { return p.msgcnt == 0; } });
        assertEquals(10, p.state);
        fireAt(13);
        assertEquals(0, p.carried);

        // cap1 at 7 fills container 0, and container 13 refuses thing 6. cap3 is 1 from thing 1,
        // stored just before. With thing 6 left in hand, girlkept stays 0 and the game ends with
        // level 0.
        p.cap1 = 7;
        fireAt(6);
        assertEquals(6, p.carried);
        fireAt(13);
        assertEquals(6, p.carried);
        assertEquals(1, p.cap3);
        fireAt(0);
        assertEquals(0, p.girlkept);
        awaitState(20);
        assertEquals(0, p.level);
    }

    @Test
    public void girlfriendEscapesFromHiddenWardrobeAtTime150() throws Exception {
        play();
        fireAt(6);
        fireAt(0);
        fireAt(1);
        fireAt(0);
        assertEquals(2, p.taken[6]);
        assertEquals(15, p.wcollect);
        // From 151 the timer needs two ticks to reach 149, which passes 150 and empties container
        // 0. Both things come back, cap1 returns to 0 and wcollect to 17.
        p.time = 151;
        await(new Condition() { public boolean holds() { return p.time == 149; } });
        assertEquals(0, p.taken[6]);
        assertEquals(0, p.taken[1]);
        assertEquals(0, p.cap1);
        assertEquals(17, p.wcollect);
    }

    @Test
    public void inGameMenuContinuesRestartsOrLeaves() throws Exception {
        play();
        fireAt(1);
        // -6 is the soft key other than the pause key -7, and it opens the in-game menu, state 15.
        // Row 1 continues with the carried thing kept, row 2 restarts at time 180, and row 3
        // returns to the menu.
        key(-6);
        awaitState(15);
        press(Canvas.UP);
        await(new Condition() { public boolean holds() { return p.selectno == 4; } });
        press(Canvas.DOWN);
        await(new Condition() { public boolean holds() { return p.selectno == 1; } });
        press(Canvas.FIRE);
        awaitPlay();
        assertEquals(1, p.carried);

        key(-6);
        awaitState(15);
        select(2);
        press(Canvas.FIRE);
        awaitPlay();
        assertEquals(0, p.carried);
        assertEquals(0, p.taken[1]);
        assertEquals(180, p.time);

        key(-6);
        awaitState(15);
        select(3);
        press(Canvas.FIRE);
        awaitState(2);
        assertEquals(1, p.game);
    }

    @Test
    public void rightSoftKeyPausesAndResumes() throws Exception {
        play();
        // While paused, the held LEFT key neither scrolls nor lets time run during 1.5 s. After
        // the second -7, time falls again.
        key(-7);
        assertTrue(p.checkPause);
        final int time = p.time;
        p.gameCanvas.keyPressed(p.gameCanvas.getKeyCode(Canvas.LEFT));
        Thread.sleep(1500);
        assertEquals(time, p.time);
        assertEquals(0, p.bgx);
        key(-7);
        assertFalse(p.checkPause);
        await(new Condition() { public boolean holds() { return p.time < time; } });
    }

    @Test
    public void infoPagesTurnAndReturn() throws Exception {
        toMenu();
        select(2);
        press(Canvas.FIRE);
        awaitState(3);
        // The page has two subpages: DOWN stops at 1, and UP goes back to 0.
        press(Canvas.DOWN);
        assertEquals(1, p.subPage);
        press(Canvas.DOWN);
        assertEquals(1, p.subPage);
        press(Canvas.UP);
        assertEquals(0, p.subPage);
        press(Canvas.FIRE);
        awaitState(2);
        await(new Condition() { public boolean holds() { return p.up == 0 && p.down == 0; } });
        select(3);
        press(Canvas.FIRE);
        awaitState(4);
        press(Canvas.DOWN);
        assertEquals(1, p.subPage);
        press(Canvas.FIRE);
        awaitState(2);
    }

    @Test
    public void soundOffPlaysNoTone() throws Exception {
        toMenu();
        select(4);
        press(Canvas.FIRE);
        // Each FIRE on row 4 toggles mute, so three presses leave it at 1. The buffer is cleared
        // afterwards so that only tones from the game are checked.
        await(new Condition() { public boolean holds() { return p.mute == 1; } });
        press(Canvas.FIRE);
        await(new Condition() { public boolean holds() { return p.mute == 0; } });
        press(Canvas.FIRE);
        await(new Condition() { public boolean holds() { return p.mute == 1; } });
        select(1);
        tones.reset();
        press(Canvas.FIRE);
        awaitPlay();
        fireAt(7);
        assertEquals(2, p.taken[7]);
        assertFalse(tones.toString().contains("tone of"));
    }

    @Test
    public void topScorePageAndTwoDigitStore() throws Exception {
        toMenu();
        select(5);
        press(Canvas.FIRE);
        awaitState(5);
        assertEquals(0, p.HighScoreDisplayDB());
        press(Canvas.FIRE);
        awaitState(2);
        // A direct HighScore call stores 12 and then the lower 3, and each reads back whole.
        p.HighScore(12);
        assertEquals(12, p.HighScoreDisplayDB());
        p.HighScore(3);
        assertEquals(3, p.HighScoreDisplayDB());
    }

    @Test
    public void aboutReturnsAndExitDestroys() throws Exception {
        toMenu();
        select(6);
        press(Canvas.FIRE);
        awaitState(6);
        press(Canvas.FIRE);
        awaitState(2);
        select(7);
        press(Canvas.FIRE);
        // Row 7 makes the emulator drop p as its current MIDlet, with state left at 7.
        await(new Condition() { public boolean holds() { return MIDletBridge.getCurrentMIDlet() != p; } });
        assertEquals(7, p.state);
    }
}
