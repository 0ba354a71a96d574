/*
 * A single-screen party clean-up game for a 128×128 phone display, built from three full-screen
 * canvases that all read and write the shared fields of the outer MIDlet. The Intro canvas draws
 * the splash, title, main menu, help pages, top score and in-game menu according to the state
 * number. GameCanvas runs play: the player scrolls a room, picks up messed items with a glove and
 * drops them into three containers before a countdown hits zero. Gameover saves the number of
 * completed levels to a record store and returns to the menu. A java.util.Timer task ticks every
 * 60 ms and drives either the menu keys or the scroll and repaint of play.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Owns all game state as package-visible or public fields, which the three nested canvases and the
 * timer task read and write directly instead of passing values.
 */
public class WildParty extends MIDlet implements SoundListener {

    /**
     * The canvases (intro, gameCanvas, gameover) swap in and out through this display; gameover is
     * rebuilt on each End call.
     */
    Display display;
    Intro intro;
    GameCanvas gameCanvas;
    Gameover gameover;
    FieldMover mover = new FieldMover(this);
    java.util.Timer timer = new java.util.Timer();
    
    /**
     * Play state shared by the canvases: carried is the index of the item in hand, with 0 meaning
     * an empty hand; canim is a container index plus one while its open image shows; wcollect
     * counts items still messed; cap1, cap2 and cap3 count items stored in containers 0, 5 and 13;
     * msgcnt counts paints of the "Packed To Capacity" banner; girlkept drops to 0 when item 6
     * cannot be stored.
     */
    int bgx,bgdir,glovex,glovey,carried,time,timecnt,intgame,phase,wx,canim,canimcnt,wcollect,win,level,cap1,cap2,cap3,msgcnt,girlkept,endcall;
    /**
     * Working item positions for the current level, filled from one of the level arrays by
     * resetLevel; x is in scene units and bgx is added when drawing.
     */
    public int[] wildx = new int[24];
    public int[] wildy = new int[24];
    
    /**
     * Scene x and y for each of the 24 item indices on level 1; the two rows split the indices
     * 0–11 and 12–23. Because bgx wraps between -500 and 550, x values reach well past the
     * 128-pixel screen.
     */
    public int[] level1x = {-137,142,12,289,207,345,219,-70,-262,-329,-335,413,     -219,-394,21,100,279,-293,308,-154,44,335,75,118};
    public int[] level1y = {23,101,96,115,81,76,75,83,111,27,104,93,                108,11,-7,61,15,90,98,91,106,117,30,94};
                             
    public int[] level2x = {151,-131,-19,-66,-204,-270,-192,214,96,222,5,280,       -338,378,-392,-344,3,134,440,-220,38,-327,-321,81};
    public int[] level2y = {15,103,97,111,77,73,67,83,110,15,98,93,                 80,11,-2,66,15,106,116,97,111,39,52,100};    
    
    public int[] level3x = {395,150,209,-52,-129,-286,-114,-194,359,-144,222,-388,  -243,6,245,84,108,10,312,294,290,-37,124,312};
    public int[] level3y = {15,103,97,111,77,71,67,83,104,23,105,93,                101,11,-2,103,15,98,69,53,106,97,90,34};    
    
    /**
     * Per item: 0 means lying in the room, 1 means held in the glove, and 2 means stored in a
     * container or straightened in place.
     */
    public int[] taken = new int[24];
    /**
     * Set to 1 for items put in container 0; scroll uses it to choose which stored items spill
     * back out.
     */
    public int[] wplace = new int[24];
    public Image bigwardopen,draweropen, girl2, glove1,glove2, smallwardopen;
    /**
     * One image per item index; slots 17 to 23 reuse earlier artwork, loaded in gameimg.
     */
    public Image[] wild = new Image[24];
     
    /**
     * state selects the screen: 0 is the splash, 1 the title, 2 the main menu, 3 to 6 the info
     * pages, 7 the exit, 10 play, 15 the in-game menu and 20 game over. up, down and fire are key
     * flags that keyPressed sets and applyKeys consumes on the timer thread.
     */
    int state,count,introcnt,introStep,selectx,selecty,selectno,up,down,fire,mute,gameend,screenWidth,screenHeight,gameTicks;
    /**
     * game becomes 1 once GameCanvas paints, so the menu offers "Continue2play"; subPage is the
     * page (0 or 1) of the two-page info screens.
     */
    int topScore, game = 0,subPage;
    private Random sRandom;

    public Image imgintro,imgmenu, gover, bullet;

    static final int SCORE_DIV = 10;
    
    /**
     * Field initialisers run in textual order, so this buffer must stay declared above the three
     * sound fields that read into it. It caps each tone file at 1000 bytes.
     */
    byte[] soundBuffer = new byte[1000];
    /**
     * loadSound returns null when a resource is missing or unreadable, so these fields can hold
     * null.
     */
    Sound introSound=loadSound(this,"/intro.ott",soundBuffer);
    Sound scoreSound=loadSound(this,"/score.ott",soundBuffer);
    Sound overSound=loadSound(this,"/over.ott",soundBuffer);
    
    /**
     * Record store holding a single record with the best number of completed levels.
     */
    static final String DBNAME="WildParty";
    public boolean highscorecheck = true,highscoretext = false,checkPause;

    /**
     * Builds the two long-lived canvases; the display is shown later in startApp.
     */
    public WildParty() {
        intro = new Intro(this);
        gameCanvas = new GameCanvas(this);
        display = Display.getDisplay(this);
    }

    /**
     * Switches to the game-over screen; Gameover's constructor adjusts level and saves the score,
     * so it must run after win is set.
     */
    public void End() {
        state=20;
        gameover = new Gameover(this);       
        display.setCurrent(gameover);                               
    }

    /**
     * Overwrites the stored record with score split into two bytes. Example: 27 becomes {2, 7},
     * and reading it back gives 2*10+7 = 27. Scores up to 1279 fit, since each byte holds at most
     * 127.
     */
    public void HighScore(int score) {
        RecordStore recordStore=null;
        byte[] recData=new byte[2];
        
        try {
            recordStore=RecordStore.openRecordStore(DBNAME,true);
            
            try {
                // The first record added to a new store gets ID 1, which is why both reads and
                // writes assume record 1.
                recData=recordStore.getRecord(1);
            } catch (InvalidRecordIDException e1) {
                // A store with no record yet counts as score 0.
                recData[0]=0; recData[1]=0;
            }
            
            int oldscore=recData[0]*SCORE_DIV+recData[1];
            
            // stored as two digits: tens and units
            int tens=score/SCORE_DIV;
            int units=score%SCORE_DIV;
            
            recordStore.closeRecordStore();
            recordStore=null;
            // Deleting and reopening the store resets record IDs, so the addRecord below lands
            // again at ID 1 rather than a higher ID.
            RecordStore.deleteRecordStore(DBNAME);
            
            recordStore=RecordStore.openRecordStore(DBNAME,true);
            
            byte[] data=new byte[2];
            data[0]=(byte)tens;
            data[1]=(byte)units;
            recordStore.addRecord(data,0,data.length);                    
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }
    
    /**
     * Returns the saved level count, or 0 when the store is empty or cannot be opened; opening
     * with create=true makes an empty store on first run.
     */
    public int HighScoreDisplayDB() {
        RecordStore recordStore=null;
        byte[] recData=new byte[2];

        try {
            recordStore=RecordStore.openRecordStore(DBNAME,true);
            
            try {
                recData=recordStore.getRecord(1);
                recordStore.closeRecordStore();
                recordStore=null;
                
                // Same two-byte decoding that HighScore writes, for example {1, 0} gives 10.
                return recData[0]*SCORE_DIV+recData[1];
                
            } catch (InvalidRecordIDException e1) {
                recData[0]=0;
                recordStore.closeRecordStore();
                recordStore=null;
                
                return 0;
            }
        } catch (RecordStoreException e){
            return 0;
        }
    }
    
    /**
     * Reads a whole tone resource in one read call into the shared buffer, then copies exactly the
     * bytes read into a new array, so the three sounds can share one buffer. Any failure (missing
     * resource, empty stream with read returning -1, bad tone data) is caught, and the method
     * returns null.
     */
    public static Sound loadSound(MIDlet mainclass,String filename,byte[] buffer) {
        try {
            DataInputStream dis=new DataInputStream(mainclass.getClass().getResourceAsStream(filename));
            
            byte[] toneData=null;
            int iLength=dis.read(buffer);
            toneData=new byte[iLength];
            System.arraycopy(buffer,0,toneData,0,toneData.length);
            
            Sound mysound=new Sound(toneData,Sound.FORMAT_TONE);
            dis.close();
            
            return mysound;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Timer task, scheduled in startApp every 60 ms on the Timer's own thread. During play (state
     * 10) it scrolls and repaints the game; in every other state it processes menu key flags and
     * repaints the Intro canvas.
     */
    static class FieldMover extends TimerTask {
        private final WildParty party;

        FieldMover(WildParty party) {
            this.party = party;
        }
        public void run(){            
            if (party.state==10) {
                party.gameCanvas.scroll();
            } else {
                party.intro.applyKeys();
            }
        }
    }
    
    /**
     * Called after an item is stored or straightened. When the messed count reaches 0 it either
     * shows the level-complete screen (phase=2) or, on level 3, ends the game as a win.
     */
    public void finalchk() {
        // The score tone plays for every stored or straightened item, unless the game is muted; a
        // failure to play is ignored.
        if (mute==0) {
            try {
                scoreSound.play(1);
            } catch(Exception en) {
            }
        }
        // Only wcollect reaching 0 ends a level; level 3 goes straight to game over as a win
        // instead of phase 2.
        if (level<3 && wcollect==0) {
            phase=2;
        } else if(level==3 && wcollect==0){
            win=1;gameend=1;End();
        }        
    }

    /**
     * Re-arms the once-per-game high-score save; Intro calls it when play restarts after a game
     * that ended.
     */
    public void PlayAgain() {
        highscorecheck = true;
        highscoretext = false;
    }
    /**
     * Restores per-level state for the current level; level must already be set. Time allowed is
     * 180, 120 or 90 countdown units for levels 1, 2 and 3.
     */
    public void resetLevel() {
        try {
            selectno=1;selectx=27;selecty=27;bgx=0;bgdir=0;
            // The glove starts centred horizontally at y 105, the lowest position that scroll
            // allows.
            glovex=screenWidth/2;glovey=105;carried=0;cap1=0;cap2=0;cap3=0;phase=0;msgcnt=0;
                       
            timecnt=0;
            // 24 items minus the seven container indices (0, 4, 5, 9, 13, 14, 16), which can never
            // be picked up, gives 17 messed items to clear.
            wx=0;canim=0;canimcnt=1;wcollect=taken.length-7;
            
            if (level==1) {
                time=180;
            } else if (level==2) {
                time=120;
            } else if (level==3) {
                time=90;
            }
            
            // Clears all taken and placement marks, so every item starts back in the room.
            for (int i=0; i<taken.length; i++) {
                taken[i]=0;wplace[i]=0;
            }
            // A level outside 1–3 leaves the previous positions and time in place.
            if (level==1) {
                System.arraycopy(level1x,0,wildx,0,level1x.length);
                System.arraycopy(level1y,0,wildy,0,level1y.length);               
            } else if(level==2) {
                System.arraycopy(level2x,0,wildx,0,level2x.length);
                System.arraycopy(level2y,0,wildy,0,level2y.length);                                           
            } else if(level==3) {
                System.arraycopy(level3x,0,wildx,0,level3x.length);
                System.arraycopy(level3y,0,wildy,0,level3y.length);                                                           
            }                
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the in-game image references so their memory can be reclaimed while menus show;
     * gameimg must run before GameCanvas paints again, which intgame tracks.
     */
    public void killgameimg() {
        glove1 = null; glove2 = null; bigwardopen = null; draweropen = null; smallwardopen = null; girl2 = null;

        for (int i=0; i<wild.length; i++) {
            wild[i] = null;
        }
    }

    /**
     * Loads the play images. Items 0 to 16 map to files numbered by index, and 17 to 23 reuse some
     * of those files. An exception stops all later loads in this method.
     */
    public void gameimg() {
        try{                             
            glove1 = Image.createImage("/glove1.png");
            glove2 = Image.createImage("/glove2.png");
            bigwardopen = Image.createImage("/bigwardopen.png");
            draweropen = Image.createImage("/draweropen.png");
            smallwardopen = Image.createImage("/smallwardopen.png");
            girl2 = Image.createImage("/girl2.png");
            
            wild[17] = Image.createImage("/s1.png"); wild[18] = Image.createImage("/s10.png"); wild[19] = Image.createImage("/s2.png");
            wild[20] = Image.createImage("/s12.png"); wild[21] = Image.createImage("/s3.png"); wild[22] = Image.createImage("/s8.png");
            wild[23] = Image.createImage("/s3.png");
            
            for (int i=0; i<17; i++) {
                wild[i] = Image.createImage("/s"+i+".png");
            }
       } catch(Exception e) { e.printStackTrace(); }
    }

    public void pauseApp() {}
    public void startApp() 
    { 
        // The platform calls startApp again to resume after pauseApp. The game and its timer
        // are already running then, so only the first call sets them up.
        if (display.getCurrent() != null) { return; }
        // Starts at the splash screen, level 1, with the girl counted as kept.
        state=0;
        // Fixed 128×128 layout; every drawing position in the canvases assumes these sizes.
        screenWidth = 128;
        screenHeight = 128;
        intgame=0;
        win=0;
        level=1;
        girlkept=1;
        resetLevel();
        
        try {
            // The menu cursor image loads here once and is never freed by killgameimg.
            bullet = Image.createImage("/bullet.png");
        } catch(Exception e) { e.printStackTrace(); }

        // This local mover shadows the field of the same name, so the field's task is never
        // scheduled.
        FieldMover mover = new FieldMover(this);
        (new java.util.Timer()).schedule(mover, 0, 60);

        // These calls run on the shared sound fields and rely on every loadSound call having
        // returned a Sound.
        introSound.setGain(150);
        scoreSound.setGain(75);
        overSound.setGain(75);

        // The Intro canvas then repaints from the timer task, and its state 0 paint draws the
        // splash.
        display.setCurrent(intro); 
    }
    public void destroyApp(boolean unconditional) {}
    public void soundStateChanged(Sound sound, int event) {}

    /**
     * The in-game screen. phase=0 shows the "Get Ready" wipe, phase=1 is play, and phase=2 is the
     * level-complete screen. Painting also advances the countdown, so game time depends on repaint
     * rate.
     */
    public static class GameCanvas extends FullCanvas {
        private final WildParty party;

        public GameCanvas(WildParty party) {
            this.party = party;
        }

        /**
         * Each paint also advances counters: the Get Ready wipe, the countdown, the container
         * animation and the banner timer. Several screen changes happen from inside paint.
         */
        public void paint(Graphics g) { 
            // Marks a game as in progress, so the main menu offers Continue rather than Start.
            party.game = 1;
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            
            // Room colours: the whole screen is filled with the darker colour, then the top 90
            // pixels with the lighter one. Anchor 20 used below is TOP|LEFT and 17 is TOP|HCENTER.
            if (party.phase <= 1 && party.gameend==0) {                    
                g.setColor(0x3c1a1a);
                g.fillRect(0,0,party.screenWidth,party.screenHeight);

                g.setColor(0x982727);
                g.fillRect(0,0,party.screenWidth,90);
            
                // Items draw at scene x plus bgx. Most items draw only while untaken. Items 7 and
                // 11 draw rotated 90° while messy and upright, offset by (+12, -33), once
                // straightened (taken 2).
                for (int i=0; i<party.taken.length; i++) {
                    if (i==7 || i==11) {
                        if (party.taken[i]==0) {
                            dg.drawImage(party.wild[i],party.wildx[i]+party.bgx,party.wildy[i],20,DirectGraphics.ROTATE_90);
                        } else if (party.taken[i]==2) {
                            g.drawImage(party.wild[i],party.wildx[i]+party.bgx+12,party.wildy[i]-33,20);
                        }
                    } else {
                        if (party.taken[i]==0) {
                            g.drawImage(party.wild[i],party.wildx[i]+party.bgx,party.wildy[i],20);
                        }
                    }
                }
                
                // Items 7 and 11 are never held, since FIRE straightens them in place. Item 6 in
                // hand uses the girl2 image and a larger offset.
                if (party.carried!=0 && party.carried!=7 && party.carried!=11) {
                    if (party.carried != 6) {
                        g.drawImage(party.wild[party.carried],party.glovex-5,party.glovey-5,20);
                    } else if (party.carried==6) {
                        g.drawImage(party.girl2,party.glovex-11,party.glovey-14,20);
                    }
                }
                
                // canim holds a container index plus one, so values 1, 6 and 14 draw the open
                // image of containers 0, 5 and 13 at that container's position.
                if (party.canim!=0) {
                    party.canimcnt++;
                    
                    if (party.canim==1) {
                        g.drawImage(party.bigwardopen,party.wildx[party.canim-1]+party.bgx-15,party.wildy[party.canim-1],20);
                    } else if (party.canim==6) {
                        g.drawImage(party.draweropen,party.wildx[party.canim-1]+party.bgx,party.wildy[party.canim-1]+5,20);
                    } else if (party.canim==14) {
                        g.drawImage(party.smallwardopen,party.wildx[party.canim-1]+party.bgx-13,party.wildy[party.canim-1]+17,20);
                    }
                    // After canimcnt reaches 10 the open image is removed and finalchk checks for
                    // a finished level, so a level can end only after the animation.
                    if (party.canimcnt>=10) {
                        party.canimcnt=0;party.canim=0;party.finalchk();
                    }
                }
                
                // The glove image changes while something is carried; it is drawn centred on
                // glovex.
                if (party.carried==0) {
                    g.drawImage(party.glove1,party.glovex,party.glovey,17);
                } else {
                    g.drawImage(party.glove2,party.glovex,party.glovey,17);
                }

                // setColor takes the low 24 bits, so this draws an opaque magenta HUD bar 14
                // pixels high.
                if (party.phase==1) {    
                    g.setColor(0x99FF00FF);
                    g.fillRect(0,0,party.screenWidth,14);
                
                    g.setColor(0xffffff);
                    g.setFont( Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL) );
                    g.drawString("Time : "+party.time,party.screenWidth-2,3,Graphics.TOP | Graphics.RIGHT);
                    g.drawString("Messed : "+party.wcollect,2,3,Graphics.TOP | Graphics.LEFT);

                    // The countdown drops by one every 15 paints. Scroll repaints every 60 ms, so
                    // at one paint per tick a unit lasts about 900 ms, and level 1's 180 units
                    // take 2700 paints.
                    party.timecnt++;
                    if (party.timecnt%15==0) { party.time--; }
                    if (party.time==0) { party.gameend=1;party.End(); }
                }                                                    

                // The Get Ready overlay uses the ARGB colour with alpha 0x99, so the room shows
                // through it.
                if (party.phase==0) {
                    dg.setARGBColor(0x99FF00FF);
                    g.fillRect(party.wx,party.wx,party.screenWidth-party.wx*2,party.screenHeight-party.wx*2);

                    // The text holds for 10 paints. The rectangle then shrinks by 4 pixels on each
                    // side per paint: 64/4 = 16 paints until it has zero size on a 128-pixel
                    // screen.
                    if (party.timecnt<10) { 
                         party.timecnt++;
                        
                        g.setColor(0xffffff);
                        g.setFont( Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL) );
                        g.drawString("Get Ready",party.screenWidth/2,party.screenHeight/2,Graphics.TOP | Graphics.HCENTER);
                    } else if (party.wx<64) {
                        party.wx+=4;
                    } else if (party.wx>=64) { party.timecnt=0; party.phase=1; }
                }
            } else if (party.phase==2 && party.gameend==0) {
                // Level-complete screen, reached only on levels 1 and 2; FIRE in keyPressed
                // advances to the next level.
                g.setColor(0xff00ff);
                g.fillRect(0,0,party.screenWidth,party.screenHeight);
            
                g.setColor(0x000000);
                g.setFont( Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL) );
                
                if (party.level==1) {
                    g.drawString("The Folks Will Be",party.screenWidth/2,party.screenHeight/2-6,Graphics.TOP | Graphics.HCENTER);
                    g.drawString("Back Sooner Now!",party.screenWidth/2,party.screenHeight/2+6,Graphics.TOP | Graphics.HCENTER);
                } else if (party.level==2) {
                    g.drawString("Are You Quick Enough?",party.screenWidth/2,party.screenHeight/2-12,Graphics.TOP | Graphics.HCENTER);
                    g.drawString("The Folks Are Just",party.screenWidth/2,party.screenHeight/2,Graphics.TOP | Graphics.HCENTER);                    
                    g.drawString("Around The Block!",party.screenWidth/2,party.screenHeight/2+12,Graphics.TOP | Graphics.HCENTER);                    
                }

                g.setColor(0xffffff);
                g.setFont( Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL) );                
                g.drawString("Level "+party.level+" Completed",party.screenWidth/2,5,Graphics.TOP | Graphics.HCENTER);                
                g.drawString("Press '5' To Continue",party.screenWidth/2,party.screenHeight-12,Graphics.TOP | Graphics.HCENTER);                
            }
            
            // The banner stays for 14 paints, from msgcnt 1 to 15. While msgcnt is nonzero,
            // keyPressed ignores movement and FIRE.
            if (party.msgcnt>=1) {
                party.msgcnt++;
                
                g.setColor(0xff00ff);
                g.fillRect(0,party.screenHeight/2,party.screenWidth,12);

                g.setColor(0xffffff);
                g.setFont( Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL) );                
                g.drawString("Packed To Capacity",party.screenWidth/2,party.screenHeight/2 + 2,Graphics.TOP | Graphics.HCENTER);                
            
                // A full container 0 met with item 6 in hand sets girlkept to 0; the game then
                // ends once the banner finishes.
                if (party.msgcnt==15) {
                    if (party.girlkept==0) { party.gameend=1;party.End(); }
                    else { party.msgcnt = 0; }
                }
            }
            
            // The pause banner is drawn on top of whatever phase is showing.
            if (party.checkPause) {
                g.setColor(0xff00ff);
                g.fillRect(0,party.screenHeight/2,party.screenWidth,12);

                g.setColor(0xffffff);
                g.setFont( Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL) );                
                g.drawString("Game Paused",party.screenWidth/2,party.screenHeight/2 + 2,Graphics.TOP | Graphics.HCENTER);                
            }

            // gameTicks counts paints up to 5 and then stays there; scroll needs it at 5 before it
            // will auto-pause.
            party.gameTicks++;
            if (party.gameTicks>=5) {
                party.gameTicks = 5;
            }
        }

        public void scroll() {
            // Auto-pauses when the canvas is hidden, but only after five paints, so the moment
            // before the canvas is first shown does not trigger it. While paused nothing moves and
            // no repaint is requested.
            if (! isShown() && party.gameTicks==5) {
                party.checkPause = true;
            } else if (party.checkPause == false){
                // LEFT (bgdir 1) moves the scene right by 5 and RIGHT moves it left. bgx wraps
                // from 550 to -500 and back, so the room loops.
                if (party.bgdir==1) {
                    party.bgx+=5; if (party.bgx>=550) { party.bgx=-500; }
                } else if (party.bgdir==2) {
                    party.bgx-=5; if (party.bgx<=-500) { party.bgx=550; }
                } else if (party.bgdir==3 && party.glovey>3) {
                    party.glovey-=2;
                } else if (party.bgdir==4 && party.glovey<105) {
                    party.glovey+=2;
                }

                // Stored item 6 escapes when container 4's screen x is off screen (≤ -70 or ≥ 135)
                // and time is above 60 and a multiple of 50. Level 1 can trigger at 150 and 100,
                // level 2 at 100, level 3 never. Clearing taken[6] stops repeat triggers during
                // the same second.
                if (party.taken[6]==2 && (party.wildx[4]+party.bgx<=-70 || party.wildx[4]+party.bgx>=135) && party.time>60 && party.time%50 == 0) { 
                    party.taken[6]=0;party.cap1--;party.wcollect++;                    
                    
                    // Every other item stored in container 0 that is off screen spills back out
                    // too, each one reopening a slot and adding to the messed count.
                    for (int i=0; i<party.taken.length; i++) {
                        if (party.wplace[i]==1 && (party.wildx[i]+party.bgx<=-70 || party.wildx[i]+party.bgx>=135) && party.taken[i]!=0 && i!=7 && i!=11) {
                            party.wplace[i]=0;
                            party.taken[i]=0;
                            party.cap1--;
                            party.wcollect++;
                        }
                    }
                }
                repaint();
            }
        }
    
        /**
         * Arrow keys only set bgdir; scroll does the movement on each timer tick, until
         * keyReleased sets bgdir back to 0.
         */
        public void keyPressed(int keyCode) {            
            switch (getGameAction(keyCode)) {
                case UP:
                if (party.checkPause == false && party.phase==1 && party.canim==0 && party.msgcnt==0) { party.bgdir=3; }
                break;
                case DOWN:
                if (party.checkPause == false && party.phase==1 && party.canim==0 && party.msgcnt==0) { party.bgdir=4; }
                break;
                case LEFT:
                if (party.checkPause == false && party.phase==1 && party.canim==0 && party.msgcnt==0) { party.bgdir=1; }
                break;
                case RIGHT:
                if (party.checkPause == false && party.phase==1 && party.canim==0 && party.msgcnt==0) { party.bgdir=2; }
                break;
                case FIRE:
                    if (party.checkPause == false) {
                        if (party.phase==1 && party.canim==0 && party.msgcnt==0) {
                            // Scans every item for an overlap between the glove box, with each
                            // reach shortened by 5, and the item's screen box. One press can both
                            // pick an item up and hit a container later in the index order.
                            for (int i=0; i<party.taken.length; i++) { 

                            if (party.canim==0 &&    // items 7 and 11 get a hit area widened by 30
                            party.glovex+party.glove1.getWidth()-5>=party.wildx[i]+party.bgx &&                 // -5 shortens the glove's reach for easier control
                            (party.glovex<=party.wildx[i]+party.wild[i].getWidth()+party.bgx && (i!=7 || i!=11) ||
                             party.glovex<=party.wildx[i]+party.wild[i].getWidth()+party.bgx+30 && (i==7 || i==11)) &&
                            party.glovey+party.glove1.getHeight()-5>party.wildy[i] &&                                   // -5 shortens the glove's reach for easier control
                            party.glovey<party.wildy[i]+party.wild[i].getHeight()) {  
                                    // Pick-up branch: containers cannot be taken. Items 7 and 11
                                    // are straightened in place at once, and any other item goes
                                    // into the hand, its index in carried.
                                    if ((i!=0 && i!=4 && i!=9 && i!=5 && i!=13 && i!=14 && i!=16) && party.taken[i]==0 && party.carried==0) {
                                        // Straightening counts as clearing one messed item without
                                        // using a container.
                                        if (i==7 || i==11) {
                                            party.carried=0; party.wcollect--; party.taken[i]=2; party.finalchk();
                                        } else {
                                            party.taken[i]=1; party.carried=i;
                                        }
                                    } else if ((i==0 || i==5 || i==13) && party.taken[party.carried]==1 && party.carried!=0) {
                                        // Capacities 7, 3 and 5 add up to 15, exactly the 17
                                        // messed items minus the two that are only straightened. A
                                        // drop into a full container shows the banner instead.
                                        if (((i==0 && party.cap1==7) || (i==5 && party.cap2==3) || (i==13 && party.cap3==5))) {
                                            if (i==0 && party.taken[6]==1) { party.girlkept=0; }
                                            party.msgcnt=1;
                                        } else {
                                            // Only container 0 records placement, so only its
                                            // contents can spill back out in scroll.
                                            if (i==0) { party.cap1++; party.wplace[party.carried]=1; } 
                                            else if (i==5 && party.taken[6]!=1) { party.cap2++; } 
                                            else if (i==13 && party.taken[6]!=1) { party.cap3++; }
                                            
                                            // While item 6 is in hand, only container 0 accepts
                                            // it. A drop elsewhere leaves it in hand.
                                            if (party.taken[6]==1) {
                                                if (i==0) {
                                                    party.canim=i+1;party.wcollect--; party.taken[party.carried]=2; party.carried=0;
                                                }
                                            }else {
                                                party.canim=i+1;party.wcollect--; party.taken[party.carried]=2; party.carried=0;
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (party.checkPause == false && party.phase==2) {
                            // FIRE on the level-complete screen starts the next level at the Get
                            // Ready wipe.
                            party.phase=0;party.level++;party.resetLevel();
                        }
                    }
                    
                break;
                default:
                // Key code -6 opens the in-game menu on the Intro canvas. intgame is cleared
                // because that menu frees the game images, which must be reloaded on return.
                if (keyCode == -6 && party.checkPause == false) {
                    party.state=15; party.gameTicks = 0; party.selectno=1; party.selectx=27; party.selecty=27;
                    party.intgame = 0;
                    party.display.setCurrent(party.intro);
                }

                if (keyCode == -7) { // right soft key toggles pause
                    party.checkPause = !(party.checkPause); repaint();
                }
                
                break;
            }
        }
    
        /**
         * Any released arrow stops movement, unless paused.
         */
        public void keyReleased(int keyCode) {
            switch (getGameAction(keyCode)) {
                case UP:
                if (party.checkPause == false) { party.bgdir=0; }
                break;
                case DOWN:
                if (party.checkPause == false) { party.bgdir=0; }
                break;
                case LEFT:
                if (party.checkPause == false) { party.bgdir=0; }
                break;
                case RIGHT:
                if (party.checkPause == false) { party.bgdir=0; }
                break;
            }
        }
    }

    /**
     * Game-over screen: its constructor settles the score, and its paint shows a win or loss
     * message.
     */
    public static class Gameover extends FullCanvas {
        private final WildParty party;

        public Gameover(WildParty party) {
            this.party = party;
            // Clearing game makes the main menu offer "Play Again" instead of Continue.
            party.game = 0;
            party.gameTicks = 0;
            // After a loss, level becomes the number of completed levels, for example losing on
            // level 2 gives 1. A win keeps 3.
            if (party.win==0) { party.level--; }
            party.topScore =party.HighScoreDisplayDB();
            
            // highscorecheck limits saving to once per game; it is set again only through
            // PlayAgain.
            if (party.topScore <party.level && party.highscorecheck == true) {
                party.HighScore(party.level);
                party.highscorecheck = false;
            }
        }

        public void paint(Graphics g) {
            // endcall makes this block run once per game over: it frees game images, loads the
            // loss image, and plays the game-over tone unless muted.
            if (party.endcall==0) {            
                party.endcall=1;      
                party.killgameimg();              

                try {                
                    if (party.win==0) { party.gover = Image.createImage("/gameover.png"); }
                    if (party.mute==0) { party.overSound.play(1);}
                } catch(Exception e) {}             
            }
                      
            // Bottom band for the message lines; the win branch paints over it with the room
            // colours.
            g.setColor(0x000000);
            g.fillRect(0,party.screenHeight-26,party.screenWidth,party.screenHeight); 
            g.setColor(0xff0000);
            g.setFont( Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL) );

            if (party.win==1) {
                g.setColor(0x3c1a1a);
                g.fillRect(0,0,party.screenWidth,party.screenHeight);

                g.setColor(0x982727);
                g.fillRect(0,0,party.screenWidth,90);            

                g.setColor(0xffffff);
                g.setFont( Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL) );
                g.drawString("That Was A Wild Party!",party.screenWidth/2,party.screenHeight/2-6,Graphics.TOP | Graphics.HCENTER);
            } else if (party.win==0) {
                // gover is loaded only on a loss, which is the only branch that draws it.
                g.drawImage(party.gover,0,0,20);
                g.setColor(0x000000);
                g.fillRect(0,party.screenHeight-25,party.screenWidth,party.screenHeight);
            
                g.setColor(0xffffff);
                g.setFont( Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL) );
                // girlkept 0 means the game ended because item 6 could not be stored, not because
                // time ran out.
                if (party.girlkept==0) {
                    g.drawString("You Can't Fit Her",party.screenWidth/2,party.screenHeight-20,Graphics.TOP | Graphics.HCENTER);
                    g.drawString("Anywhere. U R Grounded!",party.screenWidth/2,party.screenHeight-10,Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawString("Twiddle Your Thumbs",party.screenWidth/2,party.screenHeight-20,Graphics.TOP | Graphics.HCENTER);
                    g.drawString("Till U R Forgiven!",party.screenWidth/2,party.screenHeight-10,Graphics.TOP | Graphics.HCENTER);
                }
            }
        }

        /**
         * FIRE and key code -6 do the same thing: a full reset to level 1, then the main menu.
         * gameend stays 1 so the next start calls PlayAgain.
         */
        public void keyPressed(int keyCode) {
            switch (getGameAction(keyCode)) {
                            
                case FIRE:
                    party.state=2;party.gameTicks = 0; party.game = 0; party.win=0; party.level=1; party.girlkept=1; party.endcall=0; party.resetLevel();party.gover = null;                    
                    party.intgame = 0;
                    party.display.setCurrent(party.intro);
                break;

                default:
                if (keyCode == -6) {
                    party.state=2;party.gameTicks = 0; party.game = 0; party.win=0; party.level=1; party.girlkept=1; party.endcall=0; party.resetLevel();party.gover = null;
                    party.intgame = 0;
                    party.display.setCurrent(party.intro);
                }
            }
        }
    }
    
    /**
     * Draws every non-play screen from the state number. Its paint runs after each applyKeys
     * repaint, and on state 10 it hands the display to GameCanvas.
     */
    public static class Intro extends FullCanvas  {

        private final WildParty party;

        public Intro(WildParty party) {
            this.party = party;
        }
        public void paint(Graphics g) {
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);

            // count drives only the splash progress bar.
            party.count++;
            
            if (party.state==0) {
                g.setColor(0xff,0,0);
                g.fillRect(0,0,party.screenWidth,party.screenHeight);
            
                g.setColor(0,0,0);
                // The bar grows 5 pixels per paint. At count 21, the paint that leaves the splash,
                // it is 105 pixels wide and fills the outline.
                g.fillRect(12,118,party.count*5,5);

                g.setColor(0xff,0xb4,0);
                g.drawRect(12,118,105,5);                            
                
                g.setColor(0xffffff);
                g.setFont( Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL) );
                g.drawString("Brought to you by",party.screenWidth/2,30,17);
                g.drawString("Pocketjoy",party.screenWidth/2,45,17);                

                // After 20 splash paints the title screen takes over and the intro tone plays
                // unless muted.
                if (party.count>20) {
                    party.state=1;party.count=0;party.introStep=0;
                    
                    try {
                        if (party.mute==0) { party.introSound.play(1); }
                    } catch (Exception ex) {}
                }          
            } else if (party.state==1) {
                party.introcnt++;
                // The title image loads only when introcnt is 1. The counter then cycles between 2
                // and 10, so the load is not repeated.
                if (party.introcnt==1) {
                    try{
                        party.imgintro = Image.createImage("/imgintro.png");
                    } catch(Exception e) {}
                }

                g.drawImage(party.imgintro,0,0,20);

                // The triangle hint blinks: it is hidden when introcnt is 5 or 10.
                if (party.introcnt%5 != 0) {
                    dg.fillTriangle(7,125,2,115,12,115, 0xffff00ff);
                    dg.drawTriangle(7,125,2,115,12,115, 0xff000000);
                }

                if (party.introcnt>=10) {
                    party.introcnt=2;
                }

                // introStep 5 tells applyKeys that FIRE should leave the title for the main menu.
                party.introStep = 5;
            } else if (party.state==2) {
                // The title image is not needed again once the menu shows.
                party.imgintro=null;
                
                // The menu image loads once; game images are freed first so both sets are not held
                // together.
                if (party.imgmenu == null) {
                    party.killgameimg();
                    
                    try{
                        party.imgmenu = Image.createImage("/imgmenu.png");
                        
                    } catch(Exception e) {}
                }
                party.subPage=0;
                g.drawImage(party.imgmenu,0,0,20);
                // Cursor y is 27 + 12 × (selectno − 1), so entries 1 to 7 sit at 27 to 99, three
                // pixels above each label at 30 to 102.
                g.drawImage(party.bullet, party.selectx, party.selecty, 20);
                g.setColor(0xffff00);
                g.setFont( Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL) );

                // The first entry reads Continue while a game is in progress (game 1); otherwise
                // it reads Play Again after a finished game or Start2play before any.
                if (party.gameend == 1) {
                    if (party.game == 1) {
                        if (party.selectno == 1) {
                            g.setColor(0xffffff);
                            g.drawString("Continue2play",43,30,20);
                        } else {
                            g.setColor(0xffcc00);
                            g.drawString("Continue2play",43,30,20);
                        }
                    } else {
                        if (party.selectno == 1) { 
                            g.setColor(0xffffff); 
                            g.drawString("Play Again",43,30,20); 
                        } else { 
                            g.setColor(0xffcc00); 
                            g.drawString("Play Again",43,30,20); 
                        }
                    }
                }

                if (party.gameend != 1) {
                    if (party.game == 1) {
                        if (party.selectno == 1) {
                            g.setColor(0xffffff);
                            g.drawString("Continue2play",43,30,20);
                        } else {
                            g.setColor(0xffcc00);
                            g.drawString("Continue2play",43,30,20);
                        }
                    } else {
                        if (party.selectno == 1) { 
                            g.setColor(0xffffff); 
                            g.drawString("Start2play",43,30,20); 
                        } else { 
                            g.setColor(0xffcc00); 
                            g.drawString("Start2play",43,30,20); 
                        }
                    }
                }

                if (party.selectno == 2) { 
                    g.setColor(0xffffff); 
                    g.drawString("Game2play",43,42,20);
                } else { 
                    g.setColor(0xffcc00);
                    g.drawString("Game2play",43,42,20);
                }

                if (party.selectno == 3) { 
                    g.setColor(0xffffff); 
                    g.drawString("How2play",43,54,20);
                } else { 
                    g.setColor(0xffcc00); 
                    g.drawString("How2play",43,54,20);
                }

                // The sound entry shows the current mute setting, which FIRE on it toggles in
                // applyKeys.
                if (party.mute == 0) {
                    if (party.selectno == 4) { 
                        g.setColor(0xffffff); 
                        g.drawString("Sound ON",43,66,20);
                    } else { 
                        g.setColor(0xffcc00);
                        g.drawString("Sound ON",43,66,20);
                    }
                } else {
                    if (party.selectno == 4) { 
                        g.setColor(0xffffff); 
                        g.drawString("Sound OFF",43,66,20);
                    } else { 
                        g.setColor(0xffcc00);
                        g.drawString("Sound OFF",43,66,20);
                    }
                }

                if (party.selectno == 5) { 
                    g.setColor(0xffffff); 
                    g.drawString("Top Score",43,78,20);
                } else { 
                    g.setColor(0xffcc00);
                    g.drawString("Top Score",43,78,20);
                }

                if (party.selectno == 6) { 
                    g.setColor(0xffffff); 
                    g.drawString("About",43,90,20);
                } else { 
                    g.setColor(0xffcc00);
                    g.drawString("About",43,90,20);
                }

                if (party.selectno == 7) { 
                    g.setColor(0xffffff); 
                    g.drawString("Exit",43,102,20);
                } else { 
                    g.setColor(0xffcc00);
                    g.drawString("Exit",43,102,20);
                }
            } else if (party.state==3) {
                // The info pages have two subPages each; UP and DOWN in keyPressed switch between
                // them, and the arrows show which way there is more.
                g.drawImage(party.imgmenu,0,0,20);

                if (party.subPage==0) {    
                    g.setColor(0xffcc00);               
                    g.setFont( Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL) );
                    g.drawString("Game2play ",party.screenWidth/2,35,17);
                                                
                    g.setFont( Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL) );
                    g.drawString("It was a wild party while",3,50,20);
                    g.drawString("it lasted. But now the",3,60,20);
                    g.drawString("folks are coming home.",3,70,20);
                    g.drawString("Clear up the mess or",3,80,20);
                    g.drawString("you'll be grounded for",3,90,20);

                    dg.fillTriangle(party.screenWidth/2,110,party.screenWidth/2-4,105,party.screenWidth/2+4,105, 0xffffffff);
                } else if (party.subPage==1) {
                    dg.fillTriangle(party.screenWidth/2,35,party.screenWidth/2-4,40,party.screenWidth/2+4,40, 0xffffffff);
                    
                    g.setColor(0xffcc00);
                    g.setFont( Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL) );
                    g.drawString("life! Your wild girlfriend",3,50,20);
                    g.drawString("isn't so wild either. Hide",3,60,20);
                    g.drawString("her & make sure she",3,70,20);
                    g.drawString("stays there.",3,80,20);
                }
            } else if (party.state==4) {
                g.drawImage(party.imgmenu,0,0,20);

                if (party.subPage==0) {                   
                    g.setColor(0xffcc00);               
                    g.setFont( Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL) );
                    g.drawString("How2play ",party.screenWidth/2,25,17);
                                                
                    g.setFont( Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL) );
                    g.drawString("5: Pick an article & place",0,40,20);
                    g.drawString("it in a cupboard or a",0,50,20);
                    g.drawString("drawer.",0,60,20);
                    g.drawString("2/UP: Move hand up.",0,70,20);
                    g.drawString("8/DOWN: Move hand down.",0,80,20); 
                    g.drawString("4/LEFT: Move hand left.",0,90,20);
                    g.drawString("6/RIGHT: Move hand right.",0,100,20);

                    dg.fillTriangle(party.screenWidth/2,116,party.screenWidth/2-4,111,party.screenWidth/2+4,111,0xffffffff);
                } else if (party.subPage==1) {                    
                    dg.fillTriangle(party.screenWidth/2,25,party.screenWidth/2-4,30,party.screenWidth/2+4,30,0xffffffff);

                    g.setColor(0xffcc00);
                    g.setFont( Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL) );
                    g.drawString("Remember to put the",1,40,20);
                    g.drawString("girlfriend in the",1,50,20);
                    g.drawString("cupboard. She tends",1,60,20);
                    g.drawString("to escape & mess up",1,70,20);
                    g.drawString("things. So be prepared.",1,80,20);
                    g.drawString("Some articles just need",1,90,20);
                    g.drawString("to be straightened.",1,100,20);
                }
            } else if(party.state==5){
                g.drawImage(party.imgmenu,0,0,20);
                g.setColor(0xffcc00);               
                g.setFont( Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL) );
                
                // The stored value is the number of completed levels, so 0 also covers an empty or
                // unreadable store.
                if (party.HighScoreDisplayDB()>0) {
                    g.drawString("Level(s) Completed: "+party.HighScoreDisplayDB(),party.screenWidth/2,party.screenHeight/2,Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawString("You've Not Completed",this.getWidth()/2,party.screenHeight/2-6,Graphics.TOP | Graphics.HCENTER);
                    g.drawString("Any Level",this.getWidth()/2,party.screenHeight/2+6,Graphics.TOP | Graphics.HCENTER);
                }
            } else if (party.state==6) {
                g.setColor(0,0,0);
                g.fillRect(0,0,party.screenWidth,party.screenHeight);

                g.drawImage(party.imgmenu,0,0,20);
                g.setColor(0xffcc00);               
                g.setFont( Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL) );
                g.drawString("About",party.screenWidth/2,30,17);                               
                
                g.setFont( Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL) );
                g.drawString("Copyright \u00A9 Pocketjoy ",1,42,20);
                g.drawString("Ltd. For any enquiries, ",1,52,20);
                g.drawString("send an email to ",1,62,20);
                g.drawString("games@pocketjoy.example",1,72,20);
                g.drawString("Visit us at",1,82,20);
                g.drawString("www.pocketjoy.example",1,92,20);
            } else if (party.state==7) {
                // Reached when applyKeys sets state 7 from either Exit entry; the next paint ends
                // the MIDlet.
                party.destroyApp(false);
                party.notifyDestroyed(); 
            } else if (party.state==10) {
                // Entering play: frees the menu image, resets the end-of-game flags if the last
                // game ended, loads game images only when intgame is 0, then shows GameCanvas,
                // after which the timer calls scroll.
                party.imgmenu=null;   
                
                if (party.gameend == 1) { 
                    party.gameend = 0; party.PlayAgain();
                }
                
                // gameTicks restarts at 0 so scroll waits for five new paints before it can
                // auto-pause.
                party.gameTicks = 0;
                
                if (party.intgame == 0) {
                    party.gameimg();     
                    party.intgame = 1;
                }
                party.display.setCurrent(party.gameCanvas);                
            } else if (party.state==15) {
                // In-game menu reached by key code -6 during play; it frees the game images, and
                // intgame is 0 so they reload on Continue.
                if (party.imgmenu == null) {
                    party.killgameimg();
                    try{
                        party.imgmenu = Image.createImage("/imgmenu.png");
                    } catch(Exception e) {}
                }

                g.drawImage(party.imgmenu,0,0,20);
                g.drawImage(party.bullet, party.selectx, party.selecty, 20);

                g.setFont( Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL) );

                // Four entries at y 30 to 66; the cursor runs from 27 to 63.
                if (party.selectno == 1) { 
                    g.setColor(0xffffff); 
                    g.drawString("Continue2play",43,30,20);
                } else { 
                    g.setColor(0xffcc00); 
                    g.drawString("Continue2play",43,30,20);
                }

                if (party.selectno == 2) { 
                    g.setColor(0xffffff); 
                    g.drawString("New Game",43,42,20);
                } else { 
                    g.setColor(0xffcc00); 
                    g.drawString("New Game",43,42,20);
                }

                if (party.selectno == 3) { 
                    g.setColor(0xffffff); 
                    g.drawString("Main Menu",43,54,20);
                } else { 
                    g.setColor(0xffcc00); 
                    g.drawString("Main Menu",43,54,20);
                }

                if (party.selectno == 4) { 
                    g.setColor(0xffffff); 
                    g.drawString("Exit",43,66,20);
                } else { 
                    g.setColor(0xffcc00); 
                    g.drawString("Exit",43,66,20);
                }
            } 
        }

        /**
         * Runs from the timer task every 60 ms. It consumes the key flags set by keyPressed, moves
         * the menu cursor with wraparound, changes state on FIRE, and repaints.
         */
        public void applyKeys() {
            // UP from the first entry wraps to the last: entry 7 at y 99 on the main menu, entry 4
            // at y 63 on the in-game menu.
            if (party.up==1 && party.state==2 && party.selectno>1) { 
                party.selectno--;party.up=0;party.selecty-=12; 
            } else if (party.up==1 && party.state==2 && party.selectno==1) { 
                party.selectno=7;party.up=0;party.selecty=99; 
            } else if (party.up==1 && party.state==15 && party.selectno>1) { 
                party.selectno--;party.up=0;party.selecty-=12; 
            }  else if (party.up==1 && party.state==15 && party.selectno==1) { 
                party.selectno=4;party.up=0;party.selecty=63; 
            }

            // DOWN from the last entry wraps back to entry 1 at y 27.
            if (party.down==1 && party.state==2 && party.selectno<7) { 
                party.selectno++;party.down=0;party.selecty+=12;
            } else if (party.down==1 && party.state==2 && party.selectno==7) { 
                party.selectno=1;party.down=0;party.selecty=27;
            }  else if (party.down==1 && party.state==15 && party.selectno<4) { 
                party.selectno++;party.down=0;party.selecty+=12;
            }  else if (party.down==1 && party.state==15 && party.selectno==4) { 
                party.selectno=1;party.down=0;party.selecty=27;
            }
            // Both flags clear each tick, so a press in a screen with no cursor is dropped rather
            // than held.
            party.up=0;party.down=0;

            // This check comes first so FIRE on the title screen goes to the menu and is not read
            // as a menu choice.
            if (party.fire==1 && party.introStep==5) { 
                party.state=2; party.introStep=0; party.fire=0;
                
                if (party.mute==0) { }
            } else if (party.fire==1 && (party.state==2 || party.state==15) && party.selectno==1) { 
                // Entry 1 on either menu resumes or starts play; the state 10 paint does the
                // switch.
                party.state=10;party.fire=0;
            } else if (party.fire==1 && party.state==15 && party.selectno==2) { 
                // New Game resets to level 1 before entering play.
                party.level=1;party.resetLevel();party.state=10;party.fire=0;
            } else if (party.fire==1 && party.state==15 && party.selectno==4) {
                party.state=7;
            } else if (party.fire==1 && party.state==15 && party.selectno==3) { 
                // Main Menu returns to state 2 with the cursor back on entry 1.
                party.selectno=1;party.fire=0;party.selectx=27;party.selecty=27;party.state=2;              
            } else if (party.fire==1 && party.state==2 && party.selectno==2) { 
                // Info screens open with FIRE and close with FIRE; the close matches because
                // selectno still names the entry that opened them.
                party.state=3;party.fire=0;
            } else if (party.fire==1 && party.state==3 && party.selectno==2) { 
                party.state=2;party.fire=0;
            } else if (party.fire==1 && party.state==2 && party.selectno==3) { 
                party.state=4;party.fire=0;
            } else if (party.fire==1 && party.state==4 && party.selectno==3) { 
                party.state=2;party.fire=0;
            } else if (party.fire==1 && party.state==2 && party.selectno==4 && party.mute==0) { 
                // FIRE on the sound entry toggles mute; play and finalchk check it before playing
                // tones.
                party.mute=1; party.fire=0;
            } else if (party.fire==1 && party.state==2 && party.selectno==4 && party.mute==1) { 
                party.mute=0; party.fire=0;
            } else if (party.fire==1 && party.state==2 && party.selectno==5) { 
                party.state=5;party.fire=0;
            } else if (party.fire==1 && party.state==5 && party.selectno==5) { 
                party.state=2;party.fire=0;
            } else if (party.fire==1 && party.state==2 && party.selectno==6) { 
                party.state=6;party.fire=0;
            } else if (party.fire==1 && party.state==6 && party.selectno==6) { 
                party.state=2;party.fire=0;
            } else if (party.fire==1 && party.state==2 && party.selectno==7) { 
                // Exit sets state 7, and the next Intro paint calls notifyDestroyed.
                party.state=7;
            }
        
            repaint();
        }

        /**
         * Only records key presses as flags; applyKeys acts on them on the next timer tick.
         */
        public void keyPressed(int keyCode) {
            switch (getGameAction(keyCode)) {
                case UP:
                // Flags act as one-shot presses: each sets only from 0 and clears in applyKeys.
                if (party.up==0) { party.up=1; }
                // On the two-page info screens UP and DOWN also move between subPage 0 and 1,
                // clamped to that range.
                if (party.state == 3 || party.state == 4) {
                    party.subPage--;
                    if (party.subPage<=0) { party.subPage=0; }
                } 
                break;

                case DOWN:
                if (party.down==0) { party.down=1; }
                if (party.state == 3 || party.state == 4) {
                    party.subPage++;
                    if (party.subPage>=1) { party.subPage=1; }
                } 
                break;

                case FIRE:
                if (party.fire==0) { party.fire=1; }
                break;

                default:
                // Key code -6 acts as FIRE on every Intro screen.
                if (keyCode == -6 && party.fire==0) { party.fire=1; }
                break;
            }
        }
    }
}
