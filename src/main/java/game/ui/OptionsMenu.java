/*
 * Runs one options screen as a state machine over static fields. init() loads the counts for the
 * mode the scene selects, update() handles one key action or tap per call, and draw() paints the
 * current state. update() returns -1 to stay, 2 on confirm and 4 after leaving for the menu. State
 * 2 asks whether to keep the stored setup, state 0 moves a cursor over the rows and changes the
 * left and right counts, and state 1 edits one character of a name in GameScreen2.playerNames. The
 * counts reach humanCounts and cpuCounts only on a left tap outside state 2.
 */
package game.ui;

import javax.microedition.lcdui.Graphics;

public final class OptionsMenu 
{
	public static void init()
	{
		GameScreen2.resetMessage();
		
		// Scene ids other than these three keep the previous selectedIndex. mode copies it, and
		// mode 2 gets a fixed two-choice scheme in handleInput.
		switch(GameScreen2.m_iSceneId)
		{		
			case 100:
				GameScreen2.selectedIndex = 0;
				break;
			case 101:
				GameScreen2.selectedIndex = 1;
				break;
			case 110:
				GameScreen2.selectedIndex = 2;
				break;
		}

		mode = GameScreen2.selectedIndex;
		cursor = 0;
		// These are provisional values; buildSlots recomputes the slot positions from the counts
		// on every draw.
		lastSlot = 6;
		firstSlot = 0;
		middleSlot = 3;
		values = new int[4];
		slots = new int[10];
		labels = new String[10];
		// Label indices: 0 heads the left rows, 1..4 stand in for left rows whose text comes from
		// playerNames, 5 heads the right rows, and 6..9 name the right rows.
		labels[0] = new String(GameScreen2.getString(67));
		labels[1] = new String(".");
		labels[2] = new String(".");
		labels[3] = new String(".");
		labels[4] = new String(".");
		labels[5] = new String(GameScreen2.getString(68));
		
		labels[6] = new String(GameScreen2.getString(63));
		labels[7] = new String(GameScreen2.getString(64));
		labels[8] = new String(GameScreen2.getString(65));
		labels[9] = new String(GameScreen2.getString(66));
		
		clearValues();
		
		state = 0;
		
		// A setup not marked to start new opens on the keep-or-restart question.
		if(!GameScreen2.startsNew[GameScreen2.selectedIndex])
		{
			state = 2;
		}
		
		leftCount = GameScreen2.humanCounts[GameScreen2.selectedIndex];
		rightCount = GameScreen2.cpuCounts[GameScreen2.selectedIndex];
		canMoveLeft  = false;
		canMoveRight  = false;
		canDecrease  = false;
		canIncrease  = false;
		GameScreen2.resetMessage();
	}
	
	private static void clearValues()
	{
		if(values != null)
		{
			values[0] = 0;
			values[1] = 0;
			values[2] = 0;
			values[3] = 0;
		}
	}

	public static void refresh()
	{
		RecordStore2.saveState();
	}

	public static int update()
	{
		return handleInput();
	}

	private static int handleInput()
	{
		// A right tap leaves for menu screen 1 from any state without storing the counts.
		if(GameScreen2.isRightTapped())
		{				
			MenuScreen.isLoaded = true;
			MenuScreen.loadImages(1);        						
			MenuScreen.enterScreen(1);				
			return 4;
		}

		
		if(state == 2) //window
		{
			if(GameScreen2.isLeftTapped()) GameScreen2.keyAction = -5;
			
			switch(GameScreen2.keyAction)
			{				
				case -5:
				{
					// Choice 0 keeps the stored setup and finishes, while choice 1 marks it to
					// start new and goes to row selection.
					if (cursor == 0)
					{
						GameScreen2.startsNew[GameScreen2.selectedIndex] = false;
						return 2;
					}
					else
					{
						GameScreen2.startsNew[GameScreen2.selectedIndex] = true;
						cursor = 0;
						state = 0;
					}
				}; break;
				
				
				case -1:
				{
					cursor--;
					if(cursor < 0) cursor = 1;
				};break;
	
				case -2:
				{
					cursor++;
					if(cursor > 1) cursor = 0;
				};break;
			}			
		}
		else
		{
			if(GameScreen2.isLeftTapped())
			{	
				GameScreen2.humanCounts[GameScreen2.selectedIndex] = leftCount;
				GameScreen2.cpuCounts[GameScreen2.selectedIndex] = rightCount;
				
				return 2;
			}
				
			//select position	
			if (state == 0)
			{	
				switch(GameScreen2.keyAction)
				{							
						case -1:
						{
							if(cursor > 0) cursor--;
						}; break;
						
						case -2:
						{
							// Since lastSlot is 2 + leftCount, lastSlot - 1 equals middleSlot. The
							// cursor therefore runs from the left header to the right header and
							// never reaches a right row.
							if (cursor < lastSlot - 1) cursor++;
						}; break;
						
						case -3:
						{
							// Mode 2 only toggles between left 2/right 0 and left 1/right 1. When
							// the right header row moves, the cursor follows it to slot 3 or slot
							// 2.
							if(mode == 2)
							{
								if(cursor == firstSlot)
								{													
									if(leftCount == 2)
									{
										leftCount = 1;
										rightCount = 1;
									}
								}
								else
								if(cursor == middleSlot)
								{
									if(rightCount == 1)
									{
										rightCount  = 0;
										leftCount = 2;
										cursor = 3;										
									}
								}
							}
							else
							{
								if(cursor == firstSlot)
								{													
									// Other modes keep the total within 1..4. Emptying both sides
									// forces one right, so lowering left 1/right 0 gives left
									// 0/right 1.
									if(leftCount > 0) leftCount--;
									if((leftCount == 0) && (rightCount == 0)) rightCount = 1;
								}
								else
								if(cursor == middleSlot)
								{
									if(rightCount > 0) rightCount--;
									if((leftCount == 0) && (rightCount == 0)) rightCount = 1;
								}
							}
						};break;
						
						case -4:
						{	
							if(mode == 2)
							{
								if(cursor == firstSlot)
								{
									if(leftCount == 1)
									{
										leftCount = 2;
										rightCount = 0;
									}
								}
								else
								if(cursor == middleSlot)
								{
									if(rightCount == 0)
									{
										rightCount  = 1;
										leftCount = 1;
										cursor = 2;																			
									}
								}
							}
							else
							{
								if(cursor == firstSlot)
								{													
									// Left grows only while the total stays below 4, so left
									// 1/right 3 cannot grow.
									if(leftCount < (4 - rightCount)) leftCount++;
									if(leftCount == 4) rightCount = 0;
								}
								else
								if(cursor == middleSlot)
								{
									if(rightCount < (4 - leftCount)) rightCount++;
								}
							}
						}; break;
						
						case -5:
						{
							// Editing starts only on a left name row, strictly between the two
							// header rows.
							if(cursor != firstSlot && cursor < middleSlot) state = 1;
						}; break;
				}
			}
			else
			//select value
			{	
				switch(GameScreen2.keyAction)
				{
					case -2:
					{
						// -2 steps the charset index at edit position values[cursor - 1] of name
						// cursor - 1 forwards, and -1 steps it backwards.
						adjustValue(cursor - 1, values[cursor-1], 1);
					};break;
					
					
					case -1:
					{
						adjustValue(cursor - 1, values[cursor-1], -1);
					};break;
					

					
					case -3:
					{							
						// The edit position stays within 0..7, the range assumed by BitmapText's
						// cursor limits.
						if(cursor < (leftCount + 1))
						{
							if(values[cursor - 1] > 0)
							{
								values[cursor - 1]--;
							}
						}
					};break;
					
					
					case -4:
					{
						
						if(cursor < (leftCount + 1))
						{
							if(values[cursor - 1] < 7)
							{
								values[cursor - 1]++;
							}
						}
					};break;
					
					
					case -5:
					{							
						state = 0;
					}; break;
				}
				
			}		
			
			canMoveLeft  = true;
			canMoveRight  = true;
			canDecrease  = true;
			canIncrease  = true;
			
			if(mode == 2)
			{
				if(leftCount == 1) canMoveLeft = false;
				if(leftCount == 2) canMoveRight = false;				
				if(rightCount == 0) canDecrease = false;
				if(rightCount == 1) canIncrease = false;				
			}
			else
			{
				if(leftCount == 0) canMoveLeft = false;
				if(leftCount >= (4 - rightCount)) canMoveRight = false;				
				if(rightCount == 0) canDecrease = false;
				if(rightCount >= (4 - leftCount)) canIncrease = false;
				// Left 0/right 1 is the smallest setup, so its decrease arrow is hidden.
				if((leftCount == 0) && (rightCount == 1)) canDecrease = false;
			}
		}	
		
		return -1;
	}
	
	public static void draw(Graphics g)
	{
		// The keep-or-restart dialog shows a title, one text line and two choices highlighted by
		// cursor.
		if(state == 2)
		{
			int headerY = MenuScreen.paintHeader(g);
			// Takes the space below the header less 22 pixels kept at the bottom. Rows are 120% of
			// the line height, and the block is centered in that space.
			int sh = GameScreen2.screenHeight - headerY - 22;
			
			int spaceY = (GameScreen2.fontRenderer.lineHeight * 120) / 100;
			int y = headerY + ((sh - ((spaceY) * 4)) / 2);
			
			//title	
			GameScreen2.fontRenderer.drawTextCentered(g, 34 + GameScreen2.selectedIndex, 0, headerY + spaceY, GameScreen2.screenWidth, GameScreen2.screenHeight, false);
			
			GameScreen2.fontRenderer.drawTextCentered(g, 13, 0, y + (spaceY * 1), GameScreen2.screenWidth, GameScreen2.screenHeight, false);
			GameScreen2.fontRenderer.drawTextCentered(g, 18, 0, y + (spaceY * 2), GameScreen2.screenWidth, GameScreen2.screenHeight, cursor == 0);
			GameScreen2.fontRenderer.drawTextCentered(g, 17, 0, y + (spaceY * 3), GameScreen2.screenWidth, GameScreen2.screenHeight, cursor == 1);
			
		}
		else
		{
			//counts
			
			int count = buildSlots();
			
			int headerY = MenuScreen.paintHeader(g);
			int sh = GameScreen2.screenHeight - headerY - 22;
			
			int spaceY = (GameScreen2.fontRenderer.lineHeight * 120) / 100;
			// Row i sits at y + spaceY * (i + 1), so count + 1 row heights are centered.
			int y = headerY + ((sh - ((spaceY) * (count + 1))) / 2);
			
			
			//draw title
			GameScreen2.fontRenderer.drawTextCentered(g, 34 + GameScreen2.selectedIndex, 
					0, headerY + (spaceY / 2), GameScreen2.screenWidth, GameScreen2.screenHeight, false);
			
			for(int i = 0; i < count; i++)
			{
				if(i == firstSlot)
				{
					//draw left places 
					
					char[] displayText = BitmapFont.concatChars(GameScreen2.fontRenderer.toCharIndices(labels[slots[i]]), 
							GameScreen2.fontRenderer.toCharIndices(" " + leftCount));

					
					
					GameScreen2.fontRenderer.drawGlyphsCentered(g, displayText , 0, y + (spaceY * (i + 1)), GameScreen2.screenWidth, i == cursor);
					
					//draw arrows
					if(i == cursor)
					{
						drawArrows(g, 0);
					}
				}
				else 
				if(i == middleSlot)
				{
					//draw right places
					
					char[] displayText = BitmapFont.concatChars(GameScreen2.fontRenderer.toCharIndices(labels[slots[i]]), 
							GameScreen2.fontRenderer.toCharIndices(" " + rightCount));
					
					
					GameScreen2.fontRenderer.drawGlyphsCentered(g, displayText, 0, y + (spaceY * (i +1)), GameScreen2.screenWidth, i == cursor);
					
					//draw arrows
					if(i == cursor)
					{
						drawArrows(g, 1);
					}					
				}
				else
				{
					//draw left or right number
					
					int pos = 0;
					
					if(state == 1) 
					{
						// cursor shown; low nibble holds the edited position
						pos = 0xF0;
						// Only left name rows carry an edit position. For example, values[i - 1]
						// of 3 gives pos 0xF3, which puts the blinking cursor on glyph 3.
						if(i < (leftCount + 1))
						{					
							pos |= values[i-1];
						}
					}
					
					if(i < (leftCount + 1))
					{
						// Left row i shows name i - 1, since buildSlots sets slots[i - 1] to i - 1
						// for those rows.
						GameScreen2.bitmapText.drawIndexedText(g, GameScreen2.playerNames[mode][slots[i - 1]], y + (spaceY * (i+1)), i == cursor, pos);
					}
					else
					{
						GameScreen2.bitmapText.drawText(g, labels[slots[i]], y + (spaceY * (i +1)), i == cursor, pos);
					}
				}								
			}
			
			// The hint line at the bottom shows while the cursor is on a left name row.
			if((cursor > 0) && (cursor <= leftCount))
			{
				y = GameScreen2.screenHeight - GameScreen2.fontRenderer.lineHeight - 2;
				GameScreen2.fontRenderer.drawTextCentered(g, 33, 0, y,
							GameScreen2.screenWidth, GameScreen2.screenHeight, true);
			}
		}
	}
	
	/**
	 * Set after each key in states 0 and 1 and read by drawArrows, so only changes the keys would
	 * accept get an arrow.
	 */
	private static boolean canMoveLeft;
	private static boolean canMoveRight;
	private static boolean canDecrease;
	private static boolean canIncrease;
	
	private static void drawArrows(Graphics g, int mode)
	{
		// Blinks opposite to BitmapText's cursor: the arrows are hidden when frameCount & 7 is
		// above 3.
		if((GameScreen2.frameCount & 7) > 3) return;

		int fontImageHeight = GraphicsUtil.imageHeight(GameScreen2.bitmapText.fontImage);
		
		// Uses the fontRenderer's current text box, so draw calls this right after drawing the
		// row. Mode 0 uses the left-count flags and any other mode uses the right-count flags.
		int textX = GameScreen2.fontRenderer.textX;		
		int textY = GameScreen2.fontRenderer.textY;
		int textWidth = GameScreen2.fontRenderer.textWidth;
		
		int arrowWidth = GameScreen2.bitmapText.arrows.frameWidth;
		
		if(mode == 0)
		{
			if(canMoveLeft)	GameScreen2.bitmapText.arrows.drawFrame(g, BitmapText.leftArrow, textX - arrowWidth, textY + (fontImageHeight >> 1), Graphics.VCENTER);			
			if(canMoveRight) GameScreen2.bitmapText.arrows.drawFrame(g, BitmapText.rightArrow, textX + textWidth, textY + (fontImageHeight >> 1), Graphics.VCENTER);
			
		}
		else
		{
			if(canDecrease)	GameScreen2.bitmapText.arrows.drawFrame(g, BitmapText.leftArrow, textX - arrowWidth, textY + (fontImageHeight >> 1), Graphics.VCENTER);			
			if(canIncrease)	GameScreen2.bitmapText.arrows.drawFrame(g, BitmapText.rightArrow, textX + textWidth, textY + (fontImageHeight >> 1), Graphics.VCENTER);
			
		}
	}
	
	private static int buildSlots()
	{
		// Row order is left header, left rows, right header, right rows. For example, left 2/right
		// 1 gives count 5, slots 0,1,2,5,6, middleSlot 3 and lastSlot 4.
		int count = 2 + leftCount + rightCount;
		
		int index = 0;
		firstSlot = 0;
		slots[index++] = 0;
		for(int i = 0; i < leftCount; i++)
		{
			slots[index++] = i + 1;
		}
		middleSlot = index;
		slots[index++] = 5;
		for(int i = 0; i < rightCount; i++)
		{
			slots[index++] = i + 6;
		}
		lastSlot = count - rightCount;
		
		return count;
	}

	private static int mode;
	/**
	 * 0 selects a row, 1 edits a name character, and 2 asks keep-or-restart.
	 */
	private static int state;
	private static int leftCount;
	private static int rightCount;
	private static int cursor;
	private static int lastSlot;
	private static int firstSlot;
	private static int middleSlot;
	private static String labels[];
	private static int slots[];
	private static int values[];
	
	
	private static void adjustValue(int index, int value, int dir)
	{	       
         // The entry holds a charset index, and value is the position within name index.
         int tmp = GameScreen2.playerNames[mode][index][value] + dir;
         
         // wraps around the 41 characters of the bitmap charset
         int newVal = tmp % 41;
         
         // Java's remainder keeps the sign, so stepping back from 0 gives -1, which is lifted to
         // 40.
         if(newVal < 0) newVal += 41;
         
         
         GameScreen2.playerNames[mode][index][value] = newVal;
	}
}
