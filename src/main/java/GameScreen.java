/*
 * Draws the game on a full-screen canvas each frame through GameFlow.paint and turns key and touch
 * input into button states held in Config. Key events arrive through the platform key listener and
 * are mapped from characters to keypad codes. Pointer events take one of three paths: free gesture
 * tracking when inHitMode is off (read back through takeDragStep and isDragInRect), an on-screen
 * button overlay matched against hitRects when altMode is on, or tap handling in handlePointer.
 * initScreen must run after construction so the screen size exists before buildHitRects places the
 * overlay. refresh paints, then applies a release that pointerReleased deferred.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Controllable;

import net.rim.device.api.lcdui.control.DirectionControl;
import net.rim.device.api.system.KeyListener;
import net.rim.device.api.ui.Keypad;
import net.rim.device.api.ui.UiApplication;

public final class GameScreen extends GameCanvas implements KeyListener{
    static int screenWidth,screenHeight;
    static Graphics graphics;
    private static Image[] buttonImages = null;
    private static Image[] controlImages = null;
    /**
     * Six entries of {centreX, centreY, width, height}, built by buildHitRects and shared by paint
     * and handleHitRegions; null until initScreen or sizeChanged runs.
     */
    private static int[][] hitRects = null;
    static boolean inHitMode = false;
    static boolean altMode = false;
    public static boolean soundOn = false;
    private boolean pendingTouch = false;
    private boolean touchActive = false;
    private int touchX = -1;
    private int touchY = -1;
    /**
     * Milliseconds since the last hit-mode touch; paint adds wall time and the touch handlers
     * reset it, so the overlay shows for 15 seconds after a touch.
     */
    static long elapsedMs = 0L;
    /**
     * Zero means no paint has run yet, so the first paint adds nothing to elapsedMs.
     */
    private static long lastTickMs = 0L;
    
    /**
     * Last code from mapRawKey, compared in keyPressed to tell a new key from a repeat.
     */
    private int lastKeyCode = 0;
    
    /**
     * 0 and 1 lay the direction buttons out horizontally, 2 and 3 vertically; also picks which key
     * region 3 or 4 sends.
     */
    static int modeIndex = 0;
    static int selectedIndex = -1;
    static int touchState = 0;  // 0=ended, 1=pressed, 2=dragged
    private static int pointerX = -1;
    private static int pointerY = -1;
    static int dragSteps = 0, dragMovedX = 0, dragMovedY = 0;
    private static int dragStartX = -1, dragStartY = -1;
    public static boolean pendingBack = false;
    // Cleared by GameMidlet.startApp on every start.
    static Object pendingState = null;
    private static int gestureX = -1; 
    private static int gestureY = -1;
    /**
     * Offset of the current pointer from the gesture start (gestureX, gestureY), set in
     * pointerDragged.
     */
    private static int dragDx = 0;
    private static int dragDy = 0;
    private static int dragAccum = 0;
    /**
     * Part of dragDx or dragDy already returned as steps by takeDragStep.
     */
    private static int dragTotal = 0;
    private static int dragStep = 0;
    
    public GameScreen(){
        // false leaves key events flowing to keyPressed and keyReleased as well as to the key
        // listener.
        super(false);
        setFullScreenMode(true);
        // Registers this canvas so keyDown and keyUp receive device key events.
        UiApplication.getUiApplication().addKeyListener(this);
        // Set before any paint, so paint's null check no longer takes the blank-fill path.
        graphics = getGraphics();
        buttonImages = new Image[9];
        controlImages = new Image[3];
        ImagePack ip = new ImagePack("gyzma_k.pack");
        buttonImages[0] = ip.getImage("kUp");
        buttonImages[1] = ip.getImage("kDown");
        buttonImages[2] = ip.getImage("kLeft");
        buttonImages[3] = ip.getImage("kRight");
        buttonImages[4] = ip.getImage("kFire");
        buttonImages[5] = ip.getImage("kMenu");
        buttonImages[6] = ip.getImage("kSel");
        buttonImages[7] = ip.getImage("kUD");
        buttonImages[8] = ip.getImage("kLR");
        controlImages[0] = ip.getImage("kHor");
        controlImages[1] = ip.getImage("kCenter");
        controlImages[2] = ip.getImage("kVert");
        System.gc();
    }
    
      final void initScreen() {
        try {
            // If the control is absent the cast or call throws, and the empty catch lets setup
            // carry on.
            DirectionControl dc = (DirectionControl)((Controllable)Display.getDisplay(GameMidlet.instance)).getControl("net.rim.device.api.lcdui.control.DirectionControl");
            dc.setAcceptableScreenDirections(1);
        }
        catch (Exception ex1) {}
        try {
            Config.keyLeftSoft = 1048560;
            Config.keyRightSoft = 1048561;
            Config.keyFire = 1048562;
            Config.keyMenu = 1048563;
            screenWidth = getWidth();
            screenHeight = getHeight();
            // The add offsets are applied first; ScreenWidth and ScreenHeight default to the
            // adjusted size, so with neither set a 360-wide screen stays 360.
            screenWidth += Config.getInt("addScreenWidth", 0);
            screenHeight += Config.getInt("addScreenHeight", 0);
            int sw = Config.getInt("ScreenWidth", screenWidth);
            int sh = Config.getInt("ScreenHeight", screenHeight);
            if (sw != screenWidth || sh != screenHeight) {
                screenHeight = sh;
                screenWidth = sw;
            }
        }catch(Exception e){}
        // Runs even when the block above threw, using whatever size had been set by then.
        buildHitRects();
    }
      
      private static void buildHitRects()
      {
          // Each entry is {centreX, centreY, width, height}. paint draws at the centre (HCENTER |
          // VCENTER), and hit tests use the centre plus or minus half the size. This
          // needs controlImages loaded and the screen size set first.
          hitRects = new int[6][];
          // Left column centre x. For a 40x40 centre image, s is 23; entry 0 sits at (23, 23)
          // sized 40x40, entry 1 at y 3+80+20 = 103 and entry 2 at y 183, both 80x80.
          int s = 3 + (controlImages[1].getWidth() >> 1);
          hitRects[0] = new int[]{s, 3 + (controlImages[1].getHeight() >> 1), controlImages[1].getWidth(), controlImages[1].getHeight()};
          hitRects[1] = new int[]{ s, 3 + (controlImages[1].getHeight() << 1) + (controlImages[1].getHeight() >> 1), controlImages[1].getWidth() << 1, controlImages[1].getHeight() << 1 };
          hitRects[2] = new int[]{ s, 3 + (controlImages[1].getHeight() << 2) + (controlImages[1].getHeight() >> 1), controlImages[1].getWidth() << 1, controlImages[1].getHeight() << 1 };
          
          // Right column, bottom up. On a 360x640 screen with a 40x40 image, x is 337 and the
          // centres are at y 597, 517 and 437; these regions are twice the drawn image size, so
          // the touch area is larger than the picture.
          hitRects[3] = new int[]{ screenWidth - 3 - (controlImages[1].getWidth() >> 1), screenHeight - 3 - controlImages[1].getHeight(), controlImages[1].getWidth() << 1, controlImages[1].getHeight() << 1 };
          hitRects[4] = new int[]{ screenWidth - 3 - (controlImages[1].getWidth() >> 1), screenHeight - 3 - controlImages[1].getHeight() * 3, controlImages[1].getWidth() << 1, controlImages[1].getHeight() << 1 };
          hitRects[5] = new int[]{ screenWidth - 3 - (controlImages[1].getWidth() >> 1), screenHeight - 3 - controlImages[1].getHeight() * 5, controlImages[1].getWidth() << 1, controlImages[1].getHeight() << 1 };
     
      }
      
      final void refresh() {
        graphics = getGraphics();
        paint(graphics);
        flushGraphics();
        // The release is applied one refresh late: pointerReleased sets touchActive, this refresh
        // copies it into pendingTouch at the end, and the next refresh resets touchState and
        // pointer, giving the game one more frame that still sees the touch.
        if ((GameFlow.state != 6 || Scene.phase != 2) && this.pendingTouch) {
            if (this.touchActive) {
                touchState = 0;
                pointerX = this.touchX;
                pointerY = this.touchY;
                Config.resetInput();
                Config.inputLocked = false;
                this.touchY = -1;
                this.touchX = -1;
                this.touchActive = false;
                this.pendingTouch = false;
                gestureX = gestureY = -1;
                dragDx = dragDy = dragAccum = dragTotal = 0;
            }
        }
        // In this state and phase pointerReleased handles releases itself, so nothing is carried
        // to the next frame.
        if (GameFlow.state == 6 && Scene.phase == 2) {
            this.pendingTouch = false;
            return;
        }
        this.pendingTouch = this.touchActive;
    }
      
      
      public final void paint(Graphics g) {
        if (graphics == null) {
            // Colour -1 keeps its low 24 bits, so the fill is white; this path runs only for a
            // system paint before graphics is set.
            g.setColor(-1);
            g.fillRect(0, 0, 640, 640);
            graphics = g;
            return;
        }
        graphics = g;
        GameFlow.paint(g);
	long timerNow = System.currentTimeMillis();
        if (lastTickMs == 0L) {
            lastTickMs = timerNow;
        }
        elapsedMs += (timerNow - lastTickMs);
        lastTickMs = timerNow;

        // The overlay needs hit mode, alt mode, built rectangles and a touch within the last 15
        // seconds.
        if (inHitMode && hitRects != null && elapsedMs < 15000L && altMode){
            graphics.drawImage(controlImages[1], hitRects[0][0], hitRects[0][1], Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(controlImages[1], hitRects[1][0], hitRects[1][1], Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(controlImages[1], hitRects[2][0], hitRects[2][1], Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(controlImages[1], hitRects[3][0], hitRects[3][1], Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(controlImages[1], hitRects[4][0], hitRects[4][1], Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(controlImages[1], hitRects[5][0], hitRects[5][1], Graphics.HCENTER | Graphics.VCENTER);
            // Horizontal layouts show left/right arrows in regions 1 and 2 and one combined image
            // in region 4; vertical layouts show up/down.
            boolean horizontal = modeIndex == 0 || modeIndex == 1;
            graphics.drawImage(buttonImages[5], hitRects[0][0], hitRects[0][1], Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(buttonImages[horizontal ? 2 : 0], hitRects[1][0], hitRects[1][1], Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(buttonImages[horizontal ? 3 : 1], hitRects[2][0], hitRects[2][1], Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(buttonImages[4], hitRects[3][0], hitRects[3][1], Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(buttonImages[horizontal ? 7 : 8], hitRects[4][0], hitRects[4][1], Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(buttonImages[6], hitRects[5][0], hitRects[5][1], Graphics.HCENTER | Graphics.VCENTER);
        }
      }
      
      
    /**
     * The listener methods return true to report each event as handled.
     */
    public final boolean keyChar(char key, int status, int time) {
       return true;
    }
    public final boolean keyRepeat(int key, int time) {
        return true;
    }
     public final boolean keyStatus(int key, int time) {
        return true;
    }
    
     
    public final boolean keyDown(int keycode, int shift) {
			// Letters are stored upper-case by ASCII value, for example 'q' (113) becomes
			// 113-97+65 = 81, 'Q'; any other key stores '\0'.
			int key = Keypad.key(keycode);
			if (key >= 65 && key <= 90)
				MenuScreen.pressedChar = (char) key;
			else if (key >= 97 && key <= 122)
				MenuScreen.pressedChar = (char) (key - 97 + 65);
			else
				MenuScreen.pressedChar = '\0';
			// Keys with no mapping call setKey with code 0.
			Config.setKey(mapKeyToButton(key), true);
			return true;
    }
     
    /**
     * Uses the same mapping as keyDown, so releasing a key clears the code its press set.
     */
    public final boolean keyUp(int keycode, int time) {
        Config.setKey(mapKeyToButton(Keypad.key(keycode)), false);
        return true;
    }
    
    public final void keyPressed(int key) {
        // frameCounter restarts at 0 when the mapped code changes and counts consecutive presses
        // of the same code.
        if (lastKeyCode != mapRawKey(key)) {
            lastKeyCode = mapRawKey(key);
            GameMidlet.frameCounter = 0;
        }
        GameMidlet.frameCounter++;
        Config.setKey(lastKeyCode, true);
    }
    
    public final void keyReleased(int key){
        if (GameMidlet.frameCounter < 0)
            Config.setKey(mapRawKey(key), false);
    }
    
    /**
     * Returns keypad codes (KEY_NUM0 to KEY_NUM9, KEY_STAR, KEY_POUND), or 0 for unmapped keys.
     * Upper- and lower-case letters map alike.
     */
    private static int mapKeyToButton(int key) {
        // Any key not matched below leaves code at 0.
        int code = 0;
        if (key == 4098)
            code = Config.keyLeftSoft;
        else if (key == 27)
            code = Config.keyRightSoft;
        else if (!Config.getFlag("BB_Pearl", false)) {
            // Default layout: W E R, S D F and Z X C give KEY_NUM1 to KEY_NUM9 row by row, A gives
            // KEY_STAR, Q gives KEY_POUND and '0' gives KEY_NUM0.
            switch (key) {
                case 48	:
                code = KEY_NUM0;
                break;
                case 65	:
                case 97	:
                code = KEY_STAR;
                break;
                case 67	:
                case 99	:
                code = KEY_NUM9;
                break;
                case 68	:
                case 100	:
                code = KEY_NUM5;
                break;
                case 69	:
                case 101	:
                code = KEY_NUM2;
                break;
                case 70	:
                case 102	:
                code = KEY_NUM6;
                break;
                case 81	:
                case 113	:
                code = KEY_POUND;
                break;
                case 82	:
                case 114	:
                code = KEY_NUM3;
                break;
                case 83	:
                case 115	:
                code = KEY_NUM4;
                break;
                case 87	:
                case 119	:
                code = KEY_NUM1;
                break;
                case 88	:
                case 120	:
                code = KEY_NUM8;
                break;
                case 90	:
                case 122	:
                code = KEY_NUM7;
                break;
            }
        } else {
            // Flag layout: E T U, D G J and C B M give KEY_NUM1 to KEY_NUM9, and space (32) gives
            // KEY_NUM0.
            switch (key) {
                case 20 : code = KEY_STAR; break;
                case 32 : code = KEY_NUM0; break;
                case 69 :
                case 101 : code = KEY_NUM1; break;
                case 84 :
                case 116 : code = KEY_NUM2; break;
                case 85 :
                case 117 : code = KEY_NUM3; break;
                case 68 :
                case 100 : code = KEY_NUM4; break;
                case 71 :
                case 103 : code = KEY_NUM5; break;
                case 74 :
                case 106 : code = KEY_NUM6; break;
                case 67 :
                case 99 : code = KEY_NUM7; break;
                case 66 :
                case 98 : code = KEY_NUM8; break;
                case 77 :
                case 109 : code = KEY_NUM9; break;
                case 261 : code = KEY_POUND; break;
            }
        }
        return code;
    }
    
     /**
      * UP, LEFT, RIGHT and DOWN are passed through unchanged; anything unlisted maps to 0.
      */
     private static int mapRawKey(int key) {
        int code = 0;
        switch (key) {
            case -8 : code = KEY_NUM5; break;
            case UP  : code = UP; break;
            case LEFT  : code = LEFT; break;
            case RIGHT  : code = RIGHT; break;
            case DOWN  : code = DOWN;
        }
        return code;
    }

    protected final void hideNotify() {
        GameFlow.onVisibility();
    }

    protected final void showNotify() {
        GameFlow.onVisibility();
    }

    /**
     * Returns platformRequest's result, which in MIDP is true when the MIDlet must exit before the
     * request is served; any exception gives false.
     */
    static boolean openUrl(String url) {
        try {
            return GameMidlet.instance.platformRequest(url);
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Half-open test: left and top are included, right and bottom are excluded.
     */
    static boolean isPointerInRect(int left, int top, int right, int bottom) {
    return pointerX >= left && pointerY >= top && pointerX < right && pointerY < bottom;
    }
    
    /**
     * Unlike isPointerInRect, the right and bottom edges are included, and the point tested is
     * where the current gesture started, not where the pointer is now.
     */
    static boolean isDragInRect(int left, int top, int right, int bottom) {
        if (touchState == 0 || gestureX == -1 || gestureY == -1) 
            return false;
        return gestureX >= left && gestureY >= top && gestureX <= right && gestureY <= bottom;
    }
    
    /**
     * event is 0 for release, 1 for press and 2 for drag; every call resets touchState and
     * restarts the overlay timer.
     */
    private static void handlePointer(int x, int y, int event) {
        touchState = 0;
        elapsedMs = 0L;
        pointerX = x;
        pointerY = y;

        if (event == 0) {
            Config.resetInput();
            // The release counts as a tap only while dragSteps is 0: bottom-right 72x36 fires,
            // bottom-left 72x36 opens the menu, and anywhere else requests back.
            if (dragSteps == 0) {
            if (isPointerInRect(screenWidth - 72, screenHeight - 36, screenWidth, screenHeight)) {
                Config.setKey(FIRE, true);
                Config.fireKey = true;
            } else if (isPointerInRect(0, screenHeight - 36, 72, screenHeight))
                Config.menuKey = true;
             else
                pendingBack = true;
            }
            // Clearing the counters after the release keeps the next tap from inheriting this
            // gesture's movement.
            dragSteps = dragMovedX = dragMovedY = 0;
            }
        if (event == 1) {
            // A press starts a new drag from its own position.
            dragSteps = 0;
            dragStartX = x;
            dragStartY = y;
            dragMovedX = 0;
            dragMovedY = 0;
        }
        if (event == 2) {
              // dragStart moves with each event, so only the movement since the last event is
              // added. For example, a press at (100,100) followed by drags to (110,105) and
              // (120,95) gives dragMovedX 20 and dragMovedY -5.
              dragMovedX += x - dragStartX;
              dragMovedY += y - dragStartY;
              dragStartX = x;
              dragStartY = y;  
           
        }
    }
    
    private static void handleHitRegions(int x, int y, int event) {
        // After more than 15 seconds without a touch the overlay is hidden, so this touch only
        // restarts the timer and presses nothing.
        boolean timedOut = elapsedMs > 15000L;
        elapsedMs = 0L;
        touchState = 0;
        // On release the pointer keeps its last press or drag position, so the release clears the
        // button that was held even if the finger slid off it.
        if (event != 0) { 
            pointerX = x; 
            pointerY = y; 
        }

        if (timedOut) return;        
        // Gives the same result as paint's test for modeIndex 0 to 3.
        boolean horizontal = modeIndex < 2;
        // Each region is centre plus or minus half the size, half-open; a 40x40 region centred at
        // (23, 23) covers x and y 3 to 42. Every matched region first calls resetInput, so one
        // button is held at a time, and event != 0 gives pressed for press and drag, released for
        // release.
        if (isPointerInRect(hitRects[0][0] - (hitRects[0][2] >> 1), hitRects[0][1] - (hitRects[0][3] >> 1), hitRects[0][0] + (hitRects[0][2] >> 1), hitRects[0][1] + (hitRects[0][3] >> 1))) {
        Config.resetInput();
        // The menu key is only pressed while GameFlow.state is 6.
        Config.menuKey = (event != 0 && GameFlow.state == 6);
        }
            if (isPointerInRect(hitRects[1][0] - (hitRects[1][2] >> 1), hitRects[1][1] - (hitRects[1][3] >> 1), hitRects[1][0] + (hitRects[1][2] >> 1), hitRects[1][1] + (hitRects[1][3] >> 1)))
        {
            Config.resetInput();
            if (!horizontal) Config.upKey = (event != 0);
            else Config.leftKey = (event != 0);
        }
        if (isPointerInRect(hitRects[2][0] - (hitRects[2][2] >> 1), hitRects[2][1] - (hitRects[2][3] >> 1), hitRects[2][0] + (hitRects[2][2] >> 1), hitRects[2][1] + (hitRects[2][3] >> 1))) {
            Config.resetInput();
            if (!horizontal) Config.downKey = (event != 0);
            else Config.rightKey = (event != 0);
        }
        if (isPointerInRect(hitRects[3][0] - (hitRects[3][2] >> 1), hitRects[3][1] - (hitRects[3][3] >> 1), hitRects[3][0] + (hitRects[3][2] >> 1), hitRects[3][1] + (hitRects[3][3] >> 1))) {
            pointerX = x; pointerY = y; 
            Config.resetInput();
            if (altMode) Config.fireKey = (event != 0);
            else {
                switch (modeIndex) {
                    case 0: Config.setKey(DOWN, event != 0); break; 
                    case 1: Config.setKey(UP, event != 0); break; 
                    case 2: Config.setKey(RIGHT, event != 0); break; 
                    case 3: Config.setKey(LEFT, event != 0); 
                }
            }
        }
        // Regions 4 and 5 ignore drags, so sliding a finger onto them does not press them.
        if (isPointerInRect(hitRects[4][0] - (hitRects[4][2] >> 1), hitRects[4][1] - (hitRects[4][3] >> 1), hitRects[4][0] + (hitRects[4][2] >> 1), hitRects[4][1] + (hitRects[4][3] >> 1)) && event != 2) {
            Config.resetInput();
            switch (modeIndex) {
                case 0: Config.upKey = (event != 0); break;       
                case 1: Config.leftKey = (event != 0); break;    
                case 2: Config.downKey = (event != 0); break;    
                case 3: Config.rightKey = (event != 0);         
            }
        }
        if (isPointerInRect(hitRects[5][0] - (hitRects[5][2] >> 1), hitRects[5][1] - (hitRects[5][3] >> 1), hitRects[5][0] + (hitRects[5][2] >> 1), hitRects[5][1] + (hitRects[5][3] >> 1)) && event != 2) {
                if (altMode) {
                Config.resetInput();
                 Config.selectKey = (event != 0); 
                } else {
                Config.resetInput();
                 Config.setKey(FIRE, event != 0); 
                 }
        }
    }
    
    public static final int takeDragStep(boolean useX, int stepSize) {
        // No touch in progress yields 0 steps.
        if (touchState == 0) {
            return 0;
        }
        // The sign is flipped, so dragging up, or left with useX, gives positive steps. For
        // example, with dragTotal 0, dragDy -25 and stepSize 10, the step is 25/10 = 2 and
        // dragTotal becomes -25. The leftover 5 pixels are dropped rather than carried into the
        // next step.
        dragStep = (dragTotal - (useX ? dragDx : dragDy)) / stepSize;
        if (dragStep != 0) {
            dragTotal = useX ? dragDx : dragDy;
        }
            return dragStep;
        }
    
    protected final void pointerPressed(int x, int y) {
        // Any touch turns soundOn off.
        soundOn = false;
        if (!inHitMode) {
            touchState = 1;
            pointerX = x;
            pointerY = y;
            // The press point becomes the gesture origin that dragDx, dragDy and isDragInRect
            // measure from.
            gestureX = pointerX;
            gestureY = pointerY;
            dragDx = dragDy = dragAccum = dragTotal = 0;
            return;
        }
        if (altMode) {
            handleHitRegions(x, y, 1); 
        } else 
            handlePointer(x, y, 1);
    }
    
    protected final void pointerReleased(int x, int y) {
        if (!inHitMode){
            // In state 6 phase 2 the release applies at once; otherwise it is stored and applied
            // by refresh.
            if (GameFlow.state == 6 && Scene.phase == 2) {
                touchState = 0;
                pointerX = x;
                pointerY = y;
                Config.resetInput();
            } else {
                this.touchActive = true;
                this.touchX = x;
                this.touchY = y;
            }
            return;
        }
        if (altMode) {
            handleHitRegions(x, y, 0); 
        } else 
            handlePointer(x, y, 0);
        
    }
    
    protected final void pointerDragged(int x, int y) {
         if (!inHitMode) {
             // Drags only count after a press in free mode; a drag with no press in progress is
             // dropped.
             if (touchState == 1 || touchState == 2) {
                touchState = 2;
                pointerX = x;
                pointerY = y;
                dragDx = pointerX - gestureX;
                dragDy = pointerY - gestureY;
            }
            return;
        }
        if (altMode) {
            handleHitRegions(x, y, 2); 
        } else 
            handlePointer(x, y, 2);
    }
    
    protected final void sizeChanged(int w, int h) {
        // The new size replaces the one initScreen set, including any configured offsets or
        // overrides, and the overlay is rebuilt to match.
        screenWidth = w;
        screenHeight = h;
        buildHitRects();
        if (GameFlow.started) {
        // Once the game has started, the menu is redrawn from its current state at the new size
        // and each menu scrolls back to its top row.
        MenuScreen.backBuffer = null;
        MenuScreen.enterState(MenuScreen.screenState);
        GameFlow.mainMenu.scrollRow = 0;
        GameFlow.optionsMenu.scrollRow = 0;
        GameFlow.helpMenu.scrollRow = 0;
        GameFlow.scoreMenu.scrollRow = 0;
        }
    }
    
}
