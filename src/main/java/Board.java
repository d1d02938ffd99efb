/*
 * Keeps a fixed-capacity list of board objects (trees, graves, goblins and death animations) as
 * parallel static arrays indexed 0..number-1, mirrored on the hex map by HexBoard.cellKinds (set
 * to 5) and HexBoard.cellVariants (holding the list index). load fills the image tables once, init
 * builds the list for GameScreen.level, grow spreads living objects into free neighbouring cells,
 * and drawAll renders the list relative to the cursor. Every add, insert and remove keeps
 * cellVariants equal to each object's current index. Adds and removals are logged through Audio,
 * while insertObject logs nothing because Audio calls it to restore a removed object.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Board{
    public static final int TYPE_TREE=0;
    public static final int TYPE_GRAVE=1;
    public static final int TYPE_GOBLIN=2;
    public static final int TYPE_DEATH=3;

    /**
     * Tree and grave images are picked by the race value in HexBoard.cells under the object;
     * goblin and death images are picked by the object's animation frame.
     */
    public static Image[]treeImages;
    public static Image[]graveImages;
    public static Image[]goblinImages;
    public static Image[]deathImages;

    /**
     * Number of live objects; slots at or above this index hold stale data.
     */
    public static int number=0;
    public static int[]cellX=new int[500];
    public static int[]cellY=new int[500];
    public static int[]type=new int[500];
    /**
     * Time in milliseconds after which the object's frame advances; for TYPE_DEATH it is also the
     * base of the timeout that turns it into a grave.
     */
    public static long[]nextFrameTime=new long[500];

    public static int[]frame=new int[500];

    /**
     * If any createImage throws, loading stops at that image, the images after it stay null, and
     * only the stack trace is printed.
     */
    public static void load(){
        try{
            treeImages=new Image[4];
            treeImages[0]=Image.createImage("/-/h_tree.png");
            treeImages[1]=Image.createImage("/-/o_tree.png");
            treeImages[2]=Image.createImage("/-/e_tree.png");
            treeImages[3]=Image.createImage("/-/u_tree.png");

            graveImages=new Image[3];
            graveImages[0]=Image.createImage("/-/h_mogila.png");
            graveImages[1]=Image.createImage("/-/o_mogila.png");
            graveImages[2]=Image.createImage("/-/e_mogila.png");

            goblinImages=new Image[4];
            for(int i=0;i<4;i++){
                goblinImages[i]=Image.createImage("/-/goblin_"+(i+1)+".png");
            }

            deathImages=new Image[8];
            for(int i=0;i<8;i++){
                deathImages[i]=Image.createImage("/-/death_"+(i+1)+".png");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list from scratch for the current level: object code 2 becomes a tree and code
     * 3 a goblin, with r as the row (y) and c as the column (x).
     */
    public static void init(){
        number=0;
        for(int r=0;r<LevelData2.objects[GameScreen.level].length;r++)
            for(int c=0;c<LevelData2.objects[GameScreen.level][r].length;c++){
                if(LevelData2.objects[GameScreen.level][r][c]==2||
                  LevelData2.objects[GameScreen.level][r][c]==3)
                {
                    // Cells whose terrain value is 100 get no object, which matches the value
                    // spread refuses to grow into.
                    if(LevelData.terrain[GameScreen.level][r][c]!=100){
                        // Is there a chair over static object?
                        boolean ok=true;
                        // Any GameState entry on the same cell suppresses the object.
                        for(int i=0;i<GameState.number;i++){
                            if(GameState.cellX[i]==c&&GameState.cellY[i]==r)
                                ok=false;
                        }
                        if(ok){
                            // Goblins are also added through addObject, so each one logs a
                            // createTree action in Audio as well.
                            if(LevelData2.objects[GameScreen.level][r][c]==2){
                                addObject(c,r,TYPE_TREE);
                            }else{
                                addObject(c,r,TYPE_GOBLIN);
                            }
                        }
                    }
                }
            }
    }

    /**
     * Appends at index number-1, logs the creation first, starts the animation at frame 0 with its
     * first frame change due immediately, and claims the map cell.
     */
    public static void addObject(int x, int y, int objectType){
        Audio.recordCreateTree();

        number++;
        cellX[number-1]=x;
        cellY[number-1]=y;
        type[number-1]=objectType;
        frame[number-1]=0;
        nextFrameTime[number-1]=System.currentTimeMillis();

        // Kind 5 marks the cell as occupied by a board object, and spread only grows into cells of
        // kind 0.
        HexBoard.cellKinds[y][x]=HexBoard.KIND_OBJECT;
        HexBoard.cellVariants[y][x]=number-1;
    }

    /**
     * Opens a gap at index by shifting entries index..number-2 up one slot, then writes the new
     * object there; no action is logged.
     */
    public static void insertObject(int index, int x, int y, int objectType){
        number++;
        for(int i=number-1;i>index;i--){
            cellX[i]=cellX[i-1];
            cellY[i]=cellY[i-1];
            type[i]=type[i-1];
            frame[i]=frame[i-1];
            nextFrameTime[i]=nextFrameTime[i-1];
            // Each moved object's map entry is rewritten to its new index. For example, inserting
            // at 2 when number is 5 moves entries 2..4 to 3..5 and sets their cellVariants to 3, 4
            // and 5.
            HexBoard.cellVariants[cellY[i]][cellX[i]]=i;
        }
        cellX[index]=x;
        cellY[index]=y;
        type[index]=objectType;
        frame[index]=0;
        nextFrameTime[index]=System.currentTimeMillis();

        HexBoard.cellKinds[y][x]=HexBoard.KIND_OBJECT;
        HexBoard.cellVariants[y][x]=index;
    }

    public static void removeObject(int index){
        // Logging comes before any change so Audio can snapshot this index's position and type.
        Audio.recordDestroyTree(index);

        // The freed cell becomes kind 0, so spread can later grow into it.
        HexBoard.cellKinds[cellY[index]][cellX[index]]=HexBoard.KIND_EMPTY;
        for(int i=index;i<number-1;i++){
            cellX[i]=cellX[i+1];
            cellY[i]=cellY[i+1];
            type[i]=type[i+1];
            frame[i]=frame[i+1];
            nextFrameTime[i]=nextFrameTime[i+1];
            // Every entry after index moves down one slot, so its map index is decremented to
            // match.
            HexBoard.cellVariants[cellY[i]][cellX[i]]--;
        }
        number--;
    }

    /**
     * Gives each living object a chance to spread once per call, when GoldCoins.randomBelow(10)
     * returns more than 7. Graves and death animations never spread. Only the numberOld objects
     * present at the start are visited, so new objects do not spread in the same pass. An
     * exception from one spread is printed and does not stop the loop.
     */
    public static void grow(){
        int numberOld=number;
        for(int i=0;i<numberOld;i++){
            if(type[i]!=TYPE_GRAVE&&type[i]!=TYPE_DEATH&&GoldCoins.randomBelow(10)>7)
                try{
                    spread(i);
                }catch(Exception e){
                    e.printStackTrace();
                }
        }
    }

    /**
     * Collects the free hex neighbours of the object at index and places a copy of its type on one
     * of them.
     */
    public static void spread(int index){
        int[]nx=new int[6],
            ny=new int[6];
        int candidateCount=0;
        int[]candidates=new int[6];
        nx[0]=cellX[index];ny[0]=cellY[index]-1;
        nx[1]=cellX[index];ny[1]=cellY[index]+1;
        nx[2]=cellX[index]-1;ny[2]=cellY[index];
        nx[3]=cellX[index]+1;ny[3]=cellY[index];

        // the two remaining hex neighbours depend on the row parity
        ny[4]=cellY[index]-1;
        ny[5]=cellY[index]+1;
        // Example: for a cell at column 3 in even row 4 the neighbours are (3,3), (3,5), (2,4),
        // (4,4), (2,3) and (2,5); in an odd row the last two use column 4 instead.
        if(cellY[index]%2==0){
            nx[4]=cellX[index]-1;
            nx[5]=cellX[index]-1;
        }else{
            nx[4]=cellX[index]+1;
            nx[5]=cellX[index]+1;
        }

        for(int i=0;i<6;i++){
            // A neighbour qualifies if it is inside the board, its cells value is not 100, and its
            // kind is 0 (empty).
            if(nx[i]>=0&&nx[i]<HexBoard.cells[0].length&&ny[i]>=0&&ny[i]<HexBoard.cells.length&&HexBoard.cells[ny[i]][nx[i]]!=100&&HexBoard.cellKinds[ny[i]][nx[i]]==HexBoard.KIND_EMPTY){
                candidates[candidateCount++]=i;
            }
        }

        // candidates holds the indexes of the candidateCount qualifying neighbours, and one of them is picked at
        // random.
        int pick=GoldCoins.randomBelow(candidateCount);
        addObject(nx[candidates[pick]],ny[candidates[pick]],type[index]);
    }

    public static void drawObject(Graphics g, int index){
        // Objects more than half the visible columns or rows away from the cursor are skipped.
        if(cellX[index]>HexBoard.cursorColumn+HexBoard.visibleColumns/2||
            cellX[index]<HexBoard.cursorColumn-HexBoard.visibleColumns/2||
            cellY[index]>HexBoard.cursorRow+HexBoard.visibleRows/2||
            cellY[index]<HexBoard.cursorRow-HexBoard.visibleRows/2)
        {
            return;
        }
        // Columns are 2*stepX apart and rows 3*stepY apart, measured from the screen centre where
        // the cursor cell sits.
        int x=GameScreen.screenWidth/2+2*HexBoard.stepX*(cellX[index]-HexBoard.cursorColumn);
        int y=GameScreen.screenHeight/2+3*HexBoard.stepY*(cellY[index]-HexBoard.cursorRow);
        // This tests for an odd row distance in either direction, because Java's % keeps the
        // dividend's sign. For a distance of -3, -3%2 is -1, so the second test, 3%2==1, catches
        // it. The half-column shift then depends on the object's own row parity.
        if((cellY[index]-HexBoard.cursorRow)%2==1||(HexBoard.cursorRow-cellY[index])%2==1){
            if(cellY[index]%2==0)
                x-=HexBoard.stepX;
            else
                x+=HexBoard.stepX;
        }
        if(type[index]==TYPE_GRAVE){
            // Grave images are indexed by the race value in HexBoard.cells, so only values 0 to 2
            // have an image; other values draw no grave.
            if(HexBoard.cells[cellY[index]][cellX[index]]<graveImages.length)
                g.drawImage(graveImages[HexBoard.cells[cellY[index]][cellX[index]]],x,y+15,Graphics.BOTTOM|Graphics.HCENTER);
        }else if(type[index]==TYPE_TREE){
            // Race values 0 to 3 have their own tree image, value 4 reuses image 0, and any other
            // value draws no tree.
            if(HexBoard.cells[cellY[index]][cellX[index]]<4){
                g.drawImage(treeImages[HexBoard.cells[cellY[index]][cellX[index]]],x,y+10,Graphics.BOTTOM|Graphics.HCENTER);
            }else if(HexBoard.cells[cellY[index]][cellX[index]]==4){
                g.drawImage(treeImages[0],x,y+10,Graphics.BOTTOM|Graphics.HCENTER);
            }
        }else if(type[index]==TYPE_GOBLIN){
            int yOffset;
            // Goblins are drawn lower on wider screens: 25 pixels from width 230, 5 from 176,
            // otherwise 0.
            if (GameScreen.screenWidth>=230) {
                yOffset=25;
            }else if(GameScreen.screenWidth>=176){
	            yOffset=5;
            }else{
                yOffset=0;
            }

            // An out-of-range frame makes the draw throw, so the frame is reset to 0 and drawn
            // again.
            try{
                g.drawImage(goblinImages[frame[index]],x,y+yOffset,Graphics.BOTTOM|Graphics.HCENTER);
            }catch(Exception e){
                frame[index]=0;
                g.drawImage(goblinImages[frame[index]],x,y+yOffset,Graphics.BOTTOM|Graphics.HCENTER);
            }
            if(System.currentTimeMillis()>nextFrameTime[index]){
                // Goblin frames loop through the four images, with a delay of frameDelay plus a
                // random amount below frameDelay/10.
                frame[index]=(frame[index]+1)%goblinImages.length;
                nextFrameTime[index]=System.currentTimeMillis()+GameConfig.frameDelay+GoldCoins.randomBelow(GameConfig.frameDelay/10);
            }
        }else if(type[index]==TYPE_DEATH){
            // A death animation that has waited more than 4*frameDelay past its next frame time
            // turns into a grave without being drawn.
            if(System.currentTimeMillis()>nextFrameTime[index]+4*GameConfig.frameDelay){
                type[index]=TYPE_GRAVE;
                return;
            }
            try{
                g.drawImage(deathImages[frame[index]],x,y-20,Graphics.HCENTER|Graphics.VCENTER);
            }catch(Exception e){
                // The frame is never wrapped, so once it passes the last of the eight images the
                // draw throws and the object becomes a grave.
                type[index]=TYPE_GRAVE;
            }
            if(System.currentTimeMillis()>nextFrameTime[index]){
                frame[index]=frame[index]+1;
                // Death frames advance about three times faster than goblin frames.
                nextFrameTime[index]=System.currentTimeMillis()+GameConfig.frameDelay/3+GoldCoins.randomBelow(GameConfig.frameDelay/10);
            }
        }
    }

    /**
     * Draws in list order, so later entries paint over earlier ones.
     */
    public static void drawAll(Graphics g){
        for(int i=0;i<number;i++){
            drawObject(g,i);
        }
    }
}
