/**
 * Animates one scene sprite from per-animation frame tables and draws it with Painter. The state
 * field picks both the frame table that update advances and the sheet that render draws, while
 * currentState holds the animation number, which is the first byte of a table row. Each
 * advanceFrame call applies any animation requested through setState, steps one frame, chains to
 * the row's successor when the row ends, and rebuilds screen coordinates from world coordinates.
 * render only shows what the last advanceFrame left in currentFrame and screenX/screenY.
 */
public class SpriteAnimation extends Sprite{
    GameScene game;
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_RUN  = 1;
    public static final byte STATE_JUMP = 2;
    public static final byte STATE_FALL = 3;
    public static final byte STATE_HIT  = 4;
    // 每行：动画编号、播放结束后切换的动画编号、之后为各帧序号
    byte[][] frameTableFull = new byte[][]{
            {9, 21, 0, 0, 2, 2, 0, 0, 2, 2, 1, 1, 2, 2, 0, 0, 2, 2, 0, 0, 2, 2, 1, 1, 2, 2, 0, 0, 2, 2, 0, 0, 2, 2, 1, 1, 2, 2},
            {21,9,3, 3, 4, 4, 5, 5, 4, 4, 3, 3, 4, 4, 5, 5, 4, 4}
    };
    /**
     * Row 9 names itself as its successor, so it loops here, whereas in frameTableFull row 9 hands
     * over to 21 and 21 back to 9.
     */
    byte [][] frameTableShort = new byte[][]{
            {9, 9, 0, 0, 2, 2, 0, 0, 2, 2, 1, 1, 2, 2,}
    };
    byte[][] frameTableAlt = new byte[][]{
            {9, 21, 0, 0, 2, 2, 0, 0, 2, 2, 1, 1, 2, 2, 0, 0, 2, 2, 0, 0, 2, 2, 1, 1, 2, 2, 0, 0, 2, 2, 0, 0, 2, 2, 1, 1, 2, 2},
            {21,9,3, 3, 4, 4, 3, 3, 5, 5, 3, 3, 4, 4, 3, 3, 5, 5}
    };

    int currentFrame;
    int screenX, screenY, yOffset;
    byte pendingState, currentState, frameIndex;

    public SpriteAnimation(GameScene game,short[]pos) {
        this.game = game;
        // STATE_FALL+6 is 9, the first row of every table, so every sprite starts on that
        // animation.
        setState((byte)(STATE_FALL+6));
        // pos holds state, then x, then y, and the two coordinates seed both world and screen
        // position.
        state=pos[0];
        screenX=x=pos[1];
        screenY=y=pos[2];
        facing = true;

    }
    public int findFrameIndex(int frameAnim, byte[][] frameTable)
    {
        for (int i = 0; i < frameTable.length; i++)
        {
            if (frameTable[i][0] == frameAnim){
                return i;}
        }
        // On -1 advanceFrame returns early with screenX and screenY left at 0.
        return -1;
    }

    public void update(){
        // In scripted scenes only falling sprites keep animating, and nothing advances unless
        // sceneState is 7.
        if(game.scripted&&state!=STATE_FALL)return;
        if(game.doorPanning)return;
        if(MainCanvas.sceneState!=7)return;
        switch(state)
        {
            case STATE_IDLE:
                advanceFrame(frameTableFull);
                break;
            case STATE_RUN:
                advanceFrame(frameTableShort);
                break;
            case STATE_JUMP:
                advanceFrame(frameTableFull);
                break;
            case STATE_FALL:
                advanceFrame(frameTableShort);
                break;
            case STATE_HIT:
                advanceFrame(frameTableShort);
                break;
        }
    }

    public void advanceFrame(byte[][] frameTable){
        screenX = 0;
        screenY = 0;

        // A setState request takes effect here on the next frame and restarts at frame 0.
        if (pendingState != currentState)
        {
            frameIndex = 0;
            currentState = pendingState;
        }

        switch(currentState)
        {
            // 动画21：每轮开始时转身，并按朝向水平移动
            case 0x15:
                // Animation 21 flips facing once per run and then moves x by 5 each frame, so its
                // 16 frames in frameTableFull carry the sprite 80 units before row 9 resumes.
                if (frameIndex == 0)
                {
                    facing = !facing;
                }
                x += facing?-5:5;
                break;
            default:
                break;
        }

        int index = findFrameIndex(currentState, frameTable);
        if (index == -1)
        {
            return;
        }
        currentFrame=frameTable[index][2+frameIndex];
        // The frame count is the row length minus its two header bytes. Row 9 of frameTableShort
        // has 12 frames, so when frameIndex reaches 12 it wraps to 0, because that row names
        // itself as its successor.
        if(++frameIndex == frameTable[index].length-2)
        {
            if (frameTable[index][0] == frameTable[index][1])
            {
                frameIndex = 0;
            }else {
                setState(frameTable[index][1]);}
        }

        // Screen position is rebuilt from x and y each frame, with yOffset added vertically.
        screenX += x;
        screenY += y+yOffset;
    }

    public void setState(byte newstate){
        frameIndex = 0;
        pendingState = newstate;
    }

    public void render()
    {
        switch(state)
        {
            case STATE_IDLE:

                // currentFrame indexes this sheet's frame array, so the table that update uses for
                // this state must yield indices within that array.
                Painter.drawSprite(77, screenX, screenY+Player.FOOT_OFFSET, !facing
                        , ResourceLoader.idleSheet, ResourceLoader.idleFrames[currentFrame], 19);
                break;
            case STATE_RUN:

                Painter.drawSprite(78, screenX, screenY+Player.FOOT_OFFSET, !facing
                        , ResourceLoader.runSheet, ResourceLoader.runFrames[currentFrame], 19);
                break;
            case STATE_JUMP:

                Painter.drawSprite(79, screenX, screenY+Player.FOOT_OFFSET, !facing
                        , ResourceLoader.jumpSheet, ResourceLoader.jumpFrames[currentFrame], 19);
                break;
            case STATE_FALL:

                Painter.drawSprite(80, screenX, screenY+Player.FOOT_OFFSET, !facing
                        , ResourceLoader.fallSheet, ResourceLoader.fallFrames[currentFrame], 19);
                break;
            case STATE_HIT:

                Painter.drawSprite(81, screenX, screenY+Player.FOOT_OFFSET, !facing
                        , ResourceLoader.hitSheet, ResourceLoader.hitFrames[currentFrame], 19);
                break;
        }
    }
}
