/*
 * Turns integer image ids and packed resource files into Image objects, and queues drawing
 * commands that are painted later in layer order. getImage loads PNGs named by IMAGE_NAMES into a
 * lazy cache, while the pak readers decode length-prefixed or offset-indexed archives. The add
 * methods write entries into parallel arrays at the ring slot writeIndex and append that slot to
 * drawQueue. flush then sorts the queue by layer, paints each entry through drawShape shifted by
 * TileMapLevel's scroll, and empties the queue, so entries must be queued before flush.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter
{

    /**
     * Top-left anchor; isOnScreen culls with it, and it is the only anchor for which drawShape
     * takes y as the top edge of a shape.
     */
    public static final int ANCHOR_TOP = Graphics.LEFT | Graphics.TOP;

    
    public static final byte MODE_0 = 0x00; 
    

    
    public static final byte MARK_15 = 15;
    

    public static final byte MARK_14 = 14;
    
  
    public static final byte MARK_13 = 13;
    

    public static final byte MARK_12 = 12;
    
    
    public static final byte MARK_11 = 11;
    

    public static final byte MARK_10 = 10;
    

    public static final byte MARK_9 = 9;
    

    public static final byte MARK_8 = 8;
    

    public static final byte MARK_7 = 7;
    

    public static final byte MARK_6 = 6;
    
    
    public static final byte MARK_5 = 5;
    

    public static final byte MARK_4 = 4;
    

    public static final byte MARK_3 = 3;
    

    public static final byte MARK_2 = 2;
    

    public static final byte MARK_1 = 1;
    

    public static final byte MARK_0 = 0;
    

    public static final int SPACING = 10;

    /**
     * One slot per IMAGE_NAMES entry (131 names, ids 0 to 130), filled on first use by getImage
     * and emptied by clearImage or clearAllImages.
     */
    private static Image imageCache[] = new Image[131];

    /**
     * Two rows of images loaded by loadImageSet; getPackedImage reaches row r, entry e through the
     * id r * PACK_SIZE + e.
     */
    private static Image packImages[][] = new Image[2][];

    /**
     * A name's position is its image id for getImage; loadImageFile turns the name into a path, so
     * id 0 loads /images/aim.png.
     */
    public static final String IMAGE_NAMES[] = {
        "aim", "arraw", "bg", "bg10", "bg11", "bg12", "bg13", "bg14", "bg15", "bg2", "bg3", "bg4", "bg5", "bg6", "bg7", "bg8", "bg9", "block", "blood", "boom", "boss1", "boss1ele", "boss1fire", "boss2", "boss2fire", "boss3", "box", "box3", "button", "charact2", 
        "cloud", "cloud2", "cp", "dead", "defend", "dust", "dust2", "enemy3", "enemy4", "enemy5", "enemy6", "enemy7", "enemyicon", "equip", "equip2", "fire", "fire2", "gezi", "goodschoose", "guntiao", 
        "hit2", "interface", "item", "item2", "key", "key2", "load", "load2", "logo", "logo2", "map", "map0", "map0_0", "map1", "map1_0", "map2", "map2_0", "map3", "map3_0", "map4", 
        "map4_0", "menu", "menubox", "menutotal", "monternet", "music", "no", "npc1", "npc2", "npc3", "npc4", "npc5", "npc6", "number", "number2", "number3", "number4", "number5", "number6", "open1", 
        "open10", "open11", "open12", "open2", "open3", "open4", "open5", "open6", "open7", "open8", "open9", "prop2", "prop3", "propicon", "rim", "role", "s10", "s11", "s12", "s13", 
        "s20", "s21", "s30", "s40", "s41", "s50", "s51", "skill1", "skill3", "skill4", "skill5", "skill5eff", "skillname", "snow", "sp", "talkicon", "trap1", "trap3", "up", "up2", 
        "water"
    }; 

    /**
     * drawImageRegion turns MODE_MIRROR, MODE_FLIP_VERTICAL and MODE_ROTATE_180 into drawRegion
     * transforms and draws every other value untransformed.
     */
    public static final byte MODE_MIRROR = 1; 

    public static final byte MODE_FLIP_VERTICAL = 2; 
    
    public static final byte MODE_ROTATE_180 = 3; 

    public static final byte MODE_7 = 4; 
    
   
    public static final byte MODE_1 = 5; 

    public static final byte MODE_4 = 6; 
    
    public static final byte MODE_3 = 7; 


    public static final byte PACK_0 = 0;
    
    public static final byte PACK_1 = 1;
    
    public static final byte PACK_2 = 2;
    
    public static final byte PACK_3 = 3;
    
    /**
     * Bottom-left anchor; isOnScreen and drawShape treat y as the bottom edge of the box for it.
     */
    public static final int ANCHOR_BOTTOM = Graphics.LEFT | Graphics.BOTTOM;

    static int scratchIndexes[] = null;

    static int packSlots[][] = new int[10][];

    static int slotOwners[] = {
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
    };

    /**
     * Splits a packed id into row and entry, e.g. 205 gives row 1, entry 5; drawImageRegion sends
     * ids of 200 and up here instead of to imageCache.
     */
    public static final int PACK_SIZE = 200;
    
    /**
     * Capacity of every parallel entry array and of drawQueue.
     */
    public final static int MAX_ENTRIES = 300;
    
    /**
     * Next slot to fill; it wraps to 0 after 299 and flush does not reset it, so slots are reused
     * from frame to frame without being cleared.
     */
    static int writeIndex = 0;

    /**
     * Slot numbers in the order they were queued; only the first queueCount are valid, and flush
     * reorders them in place by layer.
     */
    public static int drawQueue[] = new int[MAX_ENTRIES];
    
    /**
     * Entries queued since the last flush; drawQueue has MAX_ENTRIES places, so at most 300
     * entries may be queued between two flushes.
     */
    public static short queueCount = 0;

    /**
     * For image entries the source rectangle inside the image; for shapeType 7 the clip rectangle
     * in world coordinates, shifted by the scroll at draw time.
     */
    static short clipX[] = new short[MAX_ENTRIES];

    static short clipY[] = new short[MAX_ENTRIES];

    static short clipW[] = new short[MAX_ENTRIES];

    static short clipH[] = new short[MAX_ENTRIES];

    /**
     * World position of each entry; drawShape subtracts TileMapLevel.scrollX and scrollY only when
     * it draws.
     */
    static short posX[] = new short[MAX_ENTRIES];

    static short posY[] = new short[MAX_ENTRIES];

    /**
     * Width and height of the shape, except for shapeType 3, where the pair is the line's end
     * point and is used without the scroll shift.
     */
    static short sizeW[] = new short[MAX_ENTRIES];

    static short sizeH[] = new short[MAX_ENTRIES];

    /**
     * Arc width and height for rounded rectangles (shapeType 0), or start angle and arc angle in
     * degrees for arcs (shapeType 2); addShape never writes them.
     */
    static short arcWidth[] = new short[MAX_ENTRIES];

    static short arcHeight[] = new short[MAX_ENTRIES];

    static short imageIds[] = new short[MAX_ENTRIES];
    
    /**
     * Sort key for flush; lower layers are painted first and so end up underneath.
     */
    static short layers[] = new short[MAX_ENTRIES];
	
    /**
     * Anchor for image and shape entries, text anchor for text entries.
     */
    static int drawFlags[] = new int[MAX_ENTRIES];

    /**
     * MODE_ value per image entry, turned into a drawRegion transform by drawImageRegion.
     */
    static byte transforms[] = new byte[MAX_ENTRIES];

    static boolean filled[] = new boolean[MAX_ENTRIES];

    static int colors[] = new int[MAX_ENTRIES];

    /**
     * Strings of text entries; drawShape sets a slot back to null once it is drawn, so the array
     * does not keep the string alive.
     */
    static String texts[] = new String[MAX_ENTRIES];

    /**
     * Selects the drawShape case: 0 rounded rectangle, 1 rectangle, 2 arc, 3 line, 4 text, 5 image
     * region, 7 clipped text; any other value draws nothing.
     */
    static short shapeType[] = new short[MAX_ENTRIES];
	
	/**
	 * Tests the box against the sprite's box widened on both sides: the width grows by halfWidth
	 * plus halfHeight, and the left edge moves out by halfWidth when facing is true, else by
	 * halfHeight. For x 100, width 20, halfWidth 10 and halfHeight 4, facing gives the span 90 to
	 * 124 and not facing gives 96 to 130; y is shifted by Player.FOOT_OFFSET.
	 */
	public static boolean hitTestFacing(Sprite sprite, int x, int y, int w, int h)
    {
        if ( rectOverlaps(sprite.x + (sprite.facing ? -sprite.halfWidth : -sprite.halfHeight), sprite.y + Player.FOOT_OFFSET, sprite.width + sprite.halfWidth + sprite.halfHeight, sprite.height, x, y, w, h) )
        {
            return true;
        }
        return false;
    }

    /**
     * Same test against the sprite's own box, with its y shifted by Player.FOOT_OFFSET.
     */
    public static boolean hitTestSprite(Sprite sprite, int x, int y, int w, int h)
    {
        if ( rectOverlaps(sprite.x, sprite.y + Player.FOOT_OFFSET, sprite.width, sprite.height, x, y, w, h) )
        {
            return true;
        }
        return false;
    }

        /**
         * Loads the image on first request and caches it; a failed load leaves the slot null, so
         * the next call tries the file again. id must be below 131.
         */
        public static Image getImage(int id)
    {
        Image image = imageCache[id];
        if(image == null)
        {
            imageCache[id] = loadImageFile(IMAGE_NAMES[id]);
            image = imageCache[id];
        }
        return image;
    }

    /**
     * Decodes every entry of a resource laid out as a big-endian entry count followed, per entry,
     * by an unsigned 16-bit length and that many bytes. On an IOException the array comes back as
     * filled so far, with entries after the failing one left null, or null if the count itself
     * could not be read.
     */
    public static final byte[][] loadMapPack(String name)
    {
        byte arrData2[][] = null;
        try{
			DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/"+ name));
			short dataCount = dis.readShort();
			arrData2 = new byte[dataCount][];
				
				// every stored byte is shifted by (entry count * 2 + 1)
				int keyValue = (dataCount << 1) + 1;
				// With 3 entries the key is 7: a stored byte of 10 decodes to 3, and a stored 2
				// wraps to -5, which is 251 read as unsigned.
				for (int i = 0; i < dataCount; i++)
				{
					int len = toUnsigned(dis.readShort());
					arrData2[i] = new byte[len];
					dis.readFully(arrData2[i]);
					for (int j = len - 1; j >= 0; j--)
					{
						arrData2[i][j] = (byte)(arrData2[i][j] - keyValue);
					}
				}
				dis.close();
				
				return arrData2;
		} catch (IOException ex) {
		}
        return arrData2;
    }

    /**
     * Decodes only the entry at index from a file in the loadMapPack layout, skipping the bytes of
     * every other entry but still reading each length prefix. The result is null if index is
     * negative or not below the entry count, or if an IOException occurs before the entry is read.
     */
    public static final byte[] loadPackEntry(String name, int index)
    {
        byte arrData[] = null;
        try{
		        DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/"+ name));
				short dataCount = dis.readShort();
		        int keyValue = (dataCount << 1) + 1;
		        for (int i = 0; i < dataCount; i++)
		        {
		            int len = toUnsigned(dis.readShort());
		            if (i == index)
		            {
		                arrData = new byte[len];
		                dis.readFully(arrData);
		                for (int j = len - 1; j >= 0; j--)
		                {
		                    arrData[j] = (byte)(arrData[j] - keyValue);
		                }
		            }
		            else
		            {
		                dis.skip(len);
		            }
		        }
		        dis.close();
		    } 
        	catch (IOException ex)
        	{
            	System.out.println("openPack_2:" + name);
        	}
        return arrData;
    }

    /**
     * Reads a short as 0 to 65535: -2 becomes 65534, so entry lengths over 32767 stay positive.
     */
    public static int toUnsigned(short num)
    {
        int res = num;
        if (num < 0)
        {
            res += 65536;
        }
        return res;
    }

    /**
     * Combines two bytes high byte first: 1 followed by 2 gives 258.
     */
    public static final short readShortBE(InputStream input) throws Exception {
		return (short)(input.read() << 8 | input.read());
	}
    
    /**
     * Builds a new image mirrored left to right; 2 is the MIDP transform for a horizontal mirror.
     */
    public static Image createMirroredImage(Image image)
    {
        return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), 2);
    }

    /**
     * MIDP transform 1 is a mirror combined with a 180-degree rotation, which flips the image top
     * to bottom.
     */
    public static Image createFlippedImage(Image image)
    {
        return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), 1);
    }
    
    /**
     * MIDP transform 3 rotates the image 180 degrees.
     */
    public static Image createRotatedImage(Image image)
    {
        return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), 3);
    }

    /**
     * Returns the cached image itself for mode 0 or any value without a case. For MODE_MIRROR,
     * MODE_FLIP_VERTICAL and MODE_ROTATE_180 it returns a newly built transformed copy. The copies
     * are not cached, so each call builds another. The result is null when the image fails to
     * load.
     */
    public static Image getScaledImage(int id, int mode)
    {
        Image image = getImage(id);
        if(image != null)
        {
            switch(mode)
            {
            case 0:
            default:
                return image;

            case MODE_MIRROR:
                image = createMirroredImage(image);
                break;

            case MODE_FLIP_VERTICAL:
                image = createFlippedImage(image);
                break;

            case MODE_ROTATE_180:
                image = createRotatedImage(image);
                break;
            }
        }
        return image;
    }

    /**
     * Id 205 reads packImages[1][5]; that row must already have been loaded by loadImageSet.
     */
    public static Image getPackedImage(int index)
    {
        int row = index / PACK_SIZE;
        int entry = index % PACK_SIZE;
        return packImages[row][entry];
    }

    /**
     * Replaces row index (0 or 1) with one image per name, each read through
     * ResourceLoader.loadBytes and decoded; a name that fails leaves its slot null. The images are
     * reached through getPackedImage.
     */
    public static Image[] loadImageSet(String names[], int index)
    {
        packImages[index] = null;
        packImages[index] = new Image[names.length];
        for(int i = 0; i < names.length; i++)
        {
            try
            {
                byte buffer[] = ResourceLoader.loadBytes(names[i], 2); 
                packImages[index][i] = Image.createImage(buffer, 0, buffer.length);
            }
            catch(Exception e) { }
        }

        return null;
    }

    /**
     * Decodes every entry of /map.pak with the loadMapPack layout and key, returning what was
     * filled so far if an IOException occurs.
     */
    public static final byte[][] loadMapData(String mapCode)
    {
        byte arrData2[][] = null;
        try
        {
            DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/map.pak"));
            short dataCount = dis.readShort();
            arrData2 = new byte[dataCount][];
            int keyValue = (dataCount << 1) + 1;
            for (int i = 0; i < dataCount; i++)
            {
                int len = toUnsigned(dis.readShort());
                arrData2[i] = new byte[len];
                dis.readFully(arrData2[i]);
                for (int j = len - 1; j >= 0; j--)
                {
                    arrData2[i][j] = (byte)(arrData2[i][j] - keyValue);
                }
            }
            dis.close();
        }
        catch (IOException ex)
        {
            
        }
        return arrData2;
    }

    /**
     * Creates a mutable image of the given size that can be drawn on through its own Graphics.
     */
    public static Image createBlankImage(int width, int height)
    {
        return Image.createImage(width, height);
    }
    
    /**
     * Loads /images/<name>.png; on failure it prints the name and stack trace and returns null.
     */
    public static Image loadImageFile(String name)
    {
        Image image = null;
        try
        {
            image = Image.createImage(new StringBuffer().append("/images/").append(name).append(".png").toString());
        }
        catch (Exception ex)
        {
            System.out.println("imgName=" + name);
            ex.printStackTrace();
        }
        return image;
    }

    public static void clearImage(int id)
    {
        imageCache[id] = null;
    }

    /**
     * Empties the whole cache and packed row 1 so their images can be collected; row 0 is kept,
     * and getImage reloads cached ids on next use.
     */
    public static void clearAllImages()
    {
        for (int i = 0; i < imageCache.length; i++)
        {
            clearImage(i);
        }
        packImages[1] = null;
    }

    /**
     * Ids of 200 and up come from the packed rows and lower ids from the cache; the region is
     * drawn at the destination with the given anchor.
     */
    public static void drawImageRegion(Graphics g, int imageId, int dstX, int dstY, int srcX, int srcY, int width, int height, int anchor, int transform)
    {
        Image image = null;
        if (imageId >= 200)
        {
            image = getPackedImage(imageId);
        }
        else
        {
            image = getImage(imageId);
        }
        int trans = 0;
        // Mapping to MIDP transforms: MODE_ROTATE_180 gives a 180-degree rotation,
        // MODE_FLIP_VERTICAL a vertical flip and MODE_MIRROR a horizontal mirror. MODE_MIRROR
        // falls into the empty default case, which changes nothing.
        switch (transform)
        {
        case MODE_ROTATE_180:
            trans = 3;
            break;
        
        case MODE_FLIP_VERTICAL:
            trans = 1;
            break;
        
        case MODE_MIRROR:
            trans = 2;
        
        case 0:
        default:
        	break;
        }
        // Clips the region to the image: in a 64-pixel-wide image, srcX 48 with width 32 becomes
        // width 16.
        if (srcX + width >= image.getWidth())
        {
            width = image.getWidth() - srcX;
        }
        if (srcY + height >= image.getHeight())
        {
            height = image.getHeight() - srcY;
        }
        // Regions left empty by clipping, or starting at a negative source position, are skipped,
        // because drawRegion throws for regions that fall outside the image.
        if (width <= 0 || height <= 0 || srcX < 0 || srcY < 0)
        {
            return;
        } 
        else
        {
            g.drawRegion(image, srcX, srcY, width, height, trans, dstX, dstY, anchor);
            return;
        }
    }
    
        // the visible area is 240 x 320 pixels
        public static final boolean isOnScreen(int x, int y, int w, int h, int anchor)
    {
        // Culls in world coordinates after subtracting the scroll. With ANCHOR_BOTTOM, y is the
        // bottom edge, so the box is kept while 0 < y - scrollY < 320 + h; with no scroll and h
        // 20, y 330 is kept and y 340 is dropped. Anchors other than these two always pass.
        switch(anchor)
        {
        case ANCHOR_BOTTOM:
            if((x - TileMapLevel.scrollX <= -w || x - TileMapLevel.scrollX >= 240 || y - TileMapLevel.scrollY <= 0) || y - TileMapLevel.scrollY >= 320 + h)
            {
                return false;
            }
            return true;

        // With ANCHOR_TOP, y is the top edge: the box is kept while -h < y - scrollY < 320 and -w
        // < x - scrollX < 240.
        case ANCHOR_TOP:
            if((x - TileMapLevel.scrollX <= -w || x - TileMapLevel.scrollX >= 240 || y - TileMapLevel.scrollY <= -h) || y - TileMapLevel.scrollY >= 320)
            {
                return false;
            }
            // fall through

        default:
            return true;
        }
    }

    /**
     * Each box is given by left x, bottom y, width and height, so it spans y - h to y. Edges are
     * inclusive, so boxes that only touch count as overlapping, e.g. x 0 with width 10 against x
     * 10.
     */
    public static boolean rectOverlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        int small1 = y1 - h1;
        int small2 = y2 - h2;
        if (x1 <= x2 + w2 && x2 <= x1 + w1 && small1 <= small2 + h2 && small2 <= small1 + h1)
        {
            return true;
        }
        return false;
    }

    /**
     * Uses the sprites' y values directly, without the Player.FOOT_OFFSET shift that the hit tests
     * apply.
     */
    public static boolean spritesOverlap(Sprite spriteA, Sprite spriteB)
    {
        if (rectOverlaps(spriteA.x, spriteA.y, spriteA.width, spriteA.height, spriteB.x, spriteB.y, spriteB.width, spriteB.height))
        {
            return true;
        }
        return false;
    }

    /**
     * The color stays set on g after the call.
     */
    public static void drawColoredString(Graphics g, String str, int x, int y, int anchor, int color)
    {
        g.setColor(color);
        g.drawString(str, x, y, anchor);
    }

    static void drawEmpty(Graphics g, int i1, int i2, int i3, int i4, int i5, int i6)
    {
    }

    /**
     * Paints one queued slot, converting its position to screen coordinates with the scroll in
     * effect now, not the scroll at the time it was queued.
     */
    public static void drawShape(Graphics graphics, int index)
    {
        int x = posX[index] - TileMapLevel.scrollX;
        int y = posY[index] - TileMapLevel.scrollY;
        switch (shapeType[index])
        {
        case 0:
            int newY = y;
            // Any anchor but ANCHOR_TOP treats y as the bottom edge and moves the shape up by its
            // height.
            if (drawFlags[index] != ANCHOR_TOP)
            {
                newY -= sizeH[index];
            }
            graphics.setColor(colors[index]);
            if (filled[index])
            {
                graphics.fillRoundRect(x, newY, sizeW[index], sizeH[index], arcWidth[index], arcHeight[index]);
            }
            else
            {
                graphics.drawRoundRect(x, newY, sizeW[index], sizeH[index], arcWidth[index], arcHeight[index]);
            }
            break;

        case 1:
            newY = y;
            if (drawFlags[index] != ANCHOR_TOP)
            {
                newY -= sizeH[index];
            }
            graphics.setColor(colors[index]);
            if (filled[index])
            {
                graphics.fillRect(x, newY, sizeW[index], sizeH[index]);
            }
            else
            {
                graphics.drawRect(x, newY, sizeW[index], sizeH[index]);
            }
            break;

        case 2:
            newY = y;
            if (drawFlags[index] != ANCHOR_TOP)
            {
                newY -= sizeH[index];
            }
            graphics.setColor(colors[index]);
            if (filled[index])
            {
                graphics.fillArc(x, newY, sizeW[index], sizeH[index], arcWidth[index], arcHeight[index]);
            }
            else
            {
                graphics.drawArc(x, newY, sizeW[index], sizeH[index], arcWidth[index], arcHeight[index]);
            }
            break;

        case 3:
            newY = y;
            graphics.setColor(colors[index]);
            // Only the start point is scroll-shifted; the end point in sizeW and sizeH is drawn as
            // stored.
            graphics.drawLine(x, y, sizeW[index], sizeH[index]);
            break;

        case 4:
            drawColoredString(graphics, texts[index], x, y, drawFlags[index], colors[index]);
            texts[index] = null;
            break;

        case 5:
            drawImageRegion(graphics, imageIds[index], x, y, clipX[index], clipY[index], clipW[index], clipH[index], drawFlags[index], transforms[index]);
            break;

             case 7:
            // The clip is set here and not restored, so it stays on the Graphics for every entry
            // painted after this one in the same flush.
            graphics.setClip(clipX[index] - TileMapLevel.scrollX, clipY[index] - TileMapLevel.scrollY, clipW[index], clipH[index]);
            graphics.setColor(colors[index]);
            graphics.drawString(texts[index], x, y, drawFlags[index]);
            texts[index] = null;
            break;

        }
    }

    /**
     * True when bit bitPos of value is 1: value 5 with bitPos 2 gives (5 >> 2) & 1 = 1.
     */
    public static boolean isBitSet(short value, byte bitPos)
    {
        return (value >> bitPos & 1) == 1;
    }
	
	/**
	 * Reads the entry at index from a resource whose first short must be 'B', followed by an entry
	 * count and a start and end offset per entry. Offsets count from the end of that table,
	 * because the stream is skipped from there: start 10 and end 30 read 20 bytes after skipping
	 * 10. Any exception, including an index outside the table, yields null. filename is used as
	 * given, so it must carry its leading slash.
	 */
	public static byte[] loadPackedBytes(String filename, int index)
	{
	    InputStream inpS = "".getClass().getResourceAsStream(filename);
	    int i = 0;
	    int j = 0;
		int offset, length, s1;
	    try
	    {
	        s1 = Painter.readShortBE(inpS);
	        if ( (char) s1 != 'B' )
	        {
	            System.out.println("map file format error");
	            return null;
	        }

	        s1 = Painter.readShortBE(inpS);

	        // pairs of (offset, length) per entry
	        short[] indexTable = new short[s1 * 2];
			for (i = 0; i < s1; i++) {
				indexTable[( i << 1 ) + 0] = Painter.readShortBE(inpS);
				indexTable[( i << 1 ) + 1] = (short)(Painter.readShortBE(inpS) - indexTable[( i << 1 ) + 0]);
			}
	        offset = toUnsigned(indexTable[( index << 1 ) + 0]);
	        length = toUnsigned(indexTable[( index << 1 ) + 1]);

	        byte[] resultBuf = new byte[length];

	        inpS.skip( offset );
	        new DataInputStream(inpS).readFully( resultBuf, 0, length );

	        inpS.close();
	        return resultBuf;
	        
	    }
	    catch (Exception e)
	    {
	    	return null;
	    }
	}
	
	/**
	 * Builds an image from the entry at index of /i.pak, read in the loadPackedBytes layout.
	 */
	public static Image getPackedImageById(int index)
    {
        byte[] data = Painter.loadPackedBytes("/i.pak", index);
        return Image.createImage(data, 0, data.length);
    }
	
	/**
	 * Reads the entry at index of /i.pak in a different layout: one short that is passed over, an
	 * entry count, then a start and end offset per entry as 32-bit ints counted from the end of
	 * the table. Start 100 and end 160 give 60 bytes. On an exception the result is null, or an
	 * array not fully read if the failure came after it was allocated.
	 */
	public static byte[] loadIndexedBytes(int index)
    {
        InputStream inpS = "".getClass().getResourceAsStream("/i.pak");
        byte[] data = null;
        DataInputStream dis = new DataInputStream(inpS);
        try
        {
            dis.readShort();
            int indexCount = dis.readShort();
            int[] indexes = new int[indexCount * 2];
            for (int i = 0; i < indexes.length; i++)
            {
                indexes[i] = dis.readInt();
            }
            int offset = indexes[index * 2 + 0];
            int len = indexes[index * 2 + 1] - offset;
            data = new byte[len];
            dis.skip(offset);
            dis.readFully(data, 0, len);
            inpS.close();
            dis.close();
            return data;
        }
        catch (Exception ex)
        {
            return data;
        }
    }
    
    /**
     * Queues a string without culling it; textType picks the drawShape case, 4 for plain text or 7
     * for text inside the clip rectangle stored in the slot.
     */
    public static void addText(byte textType, String str, int x, int y, int align, int color, int layer)
    {
        texts[writeIndex] = str;
        shapeType[writeIndex] = textType;
        posX[writeIndex] = (short)x;
        posY[writeIndex] = (short)y;
        drawFlags[writeIndex] = align;
        colors[writeIndex] = color;
        layers[writeIndex] = (short)layer;
        advanceSlot();
    }
    
    /**
     * Appends the current slot to drawQueue and moves writeIndex on, wrapping at MAX_ENTRIES.
     * Slots are reused without being cleared, so an add method must write every field its
     * shapeType reads.
     */
    private static void advanceSlot()
    {
        drawQueue[queueCount++] = writeIndex;
        if ( ++writeIndex == MAX_ENTRIES ) writeIndex = 0;
    }
    
    /**
     * Drops the shape if isOnScreen rejects it. Types 0 and 2 also read arcWidth and arcHeight,
     * which must already be set at writeIndex before this call.
     */
    public static void addShape(byte type, int x, int y, int width, int height, boolean isFilled, int anchor, int color, int layer)
    {
        if (!isOnScreen(x, y, width, height, anchor))
        {
            return;
        }
        shapeType[writeIndex] = type;
        posX[writeIndex] = (short)x;
        posY[writeIndex] = (short)y;
        sizeW[writeIndex] = (short)width;
        sizeH[writeIndex] = (short)height;
        drawFlags[writeIndex] = anchor;
        colors[writeIndex] = color;
        filled[writeIndex] = isFilled;
        layers[writeIndex] = (short)layer;
        advanceSlot();
    }

    /**
     * Queues the whole image, taking its size from the cached copy and loading it now if needed.
     */
    public static void drawImage(int id, int x, int y, int anchor, byte transform, int layer)
    {
        Image image = getImage(id);
        drawImage(id, x, y, 0, 0, image.getWidth(), image.getHeight(), anchor, transform, layer);
    }

    /**
     * rect is {sx, sy, w, h} in the image.
     */
    public static void drawImage(int id, int x, int y, int rect[], int anchor, byte transform, int layer)
    {
        drawImage(id, x, y, rect[0], rect[1], rect[2], rect[3], anchor, transform, layer);
    }

    public static void drawImage(int id, int x, int y, short rect[], int anchor, byte transform, int layer)
    {
        drawImage(id, x, y, rect[0], rect[1], rect[2], rect[3], anchor, transform, layer);
    }

    /**
     * Byte values are signed, so a rectangle here can only hold values from -128 to 127; larger
     * rectangles need the short or int form.
     */
    public static void drawImage(int id, int x, int y, byte rect[], int anchor, byte transform, int layer)
    {
        drawImage(id, x, y, rect[0], rect[1], rect[2], rect[3], anchor, transform, layer);
    }

    /**
     * Queues an image region as shapeType 5. transform takes the MODE_ values that
     * drawImageRegion maps, e.g. MODE_MIRROR (1) for a horizontal mirror. Like addShape, an entry
     * off screen is dropped before it takes a slot.
     */
    public static void drawImage(int id, int x, int y, int sx, int sy, int w, int h, int anchor, byte transform, int layer)
    {
        if (!isOnScreen(x, y, w, h, anchor))
        {
            return;
        }
        shapeType[writeIndex] = 5;
        imageIds[writeIndex] = (short)id;
        posX[writeIndex] = (short)x;
        posY[writeIndex] = (short)y;
        clipX[writeIndex] = (short)sx;
        clipY[writeIndex] = (short)sy;
        clipW[writeIndex] = (short)w;
        clipH[writeIndex] = (short)h;
        drawFlags[writeIndex] = anchor;
        transforms[writeIndex] = transform;
        layers[writeIndex] = (short)layer;
        advanceSlot();
    }

    /**
     * frame holds groups of 5 bytes {module, dx, dy, flipped dx, flip}; a module row is {sx, sy,
     * w, h} in the image. Each part is drawn bottom-left anchored at (x + dx, y + dy), or at
     * (x + flipped dx) with its flip toggled when flip is true.
     */
    public static void drawSprite(int id, int x, int y, boolean flip, byte modules[][], byte frame[], int layer)
    {
        for (int i = 0; i < frame.length; i += 5)
        {
            // frame[i] indexes modules; the next four values are dx, dy, flipped dx and the part's
            // transform.
            byte module[] = modules[frame[i]];
            drawPart(id, x, y, flip, module[0], module[1], module[2], module[3], frame[i + 1], frame[i + 2], frame[i + 3], frame[i + 4], layer);
        }
    }

    /**
     * Same walk with short module rectangles, for image coordinates a byte cannot hold.
     */
    public static void drawSprite(int id, int x, int y, boolean flip, short modules[][], byte frame[], int layer)
    {
        for (int i = 0; i < frame.length; i += 5)
        {
            short module[] = modules[frame[i]];
            drawPart(id, x, y, flip, module[0], module[1], module[2], module[3], frame[i + 1], frame[i + 2], frame[i + 3], frame[i + 4], layer);
        }
    }

    /**
     * Same walk with a short frame, so module indexes and offsets may go beyond byte range.
     */
    public static void drawSprite(int id, int x, int y, boolean flip, byte modules[][], short frame[], int layer)
    {
        for (int i = 0; i < frame.length; i += 5)
        {
            byte module[] = modules[frame[i]];
            drawPart(id, x, y, flip, module[0], module[1], module[2], module[3], frame[i + 1], frame[i + 2], frame[i + 3], frame[i + 4], layer);
        }
    }

    /**
     * When the sprite is flipped, XOR with 1 swaps 0 with MODE_MIRROR and MODE_FLIP_VERTICAL (2)
     * with MODE_ROTATE_180 (3), so a part stored as 2 draws as 3.
     */
    private static void drawPart(int id, int x, int y, boolean flip, int sx, int sy, int w, int h, int dx, int dy, int flippedDx, int partFlip, int layer)
    {
        drawImage(id, x + (flip ? flippedDx : dx), y + dy, sx, sy, w, h, ANCHOR_BOTTOM, flip ? (byte)(partFlip ^ 1) : (byte)partFlip, layer);
    }

    /**
     * A black filled ellipse in the box whose top left is (x, y), drawn as shapeType 2.
     */
    public static void fillShadow(int x, int y, int w, int h, int layer)
    {
        // Set before addShape because addShape leaves the arc fields alone; an arc from 0 through
        // 360 degrees is a full ellipse. If the shadow is culled, these values simply stay in the
        // slot until it is reused.
        arcWidth[writeIndex] = 0;
        arcHeight[writeIndex] = 360;
        addShape((byte)2, x, y, w, h, true, ANCHOR_TOP, 0, layer);
    }

    /**
     * Draws every queued entry sorted by layer, lowest first; entries on one layer
     * keep the order they were queued in. Then the queue is empty again.
     */
    public static void flush(Graphics g)
    {
        // insertion sort, which keeps equal layers in queue order
        for (int i = 1; i < queueCount; i++)
        {
            int slot = drawQueue[i];
            int j = i - 1;
            while (j >= 0 && layers[drawQueue[j]] > layers[slot])
            {
                drawQueue[j + 1] = drawQueue[j];
                j--;
            }
            drawQueue[j + 1] = slot;
        }
        for (int i = 0; i < queueCount; i++)
        {
            drawShape(g, drawQueue[i]);
        }
        // writeIndex is left as it is, so the next frame carries on around the ring after the last
        // slot used.
        queueCount = 0;
    }
}
