/*
 * Holds a five-slot action prompt for one seat. open() records which slots are offered. select()
 * is called each frame to move a wrapping cursor using key masks read from the game, and it
 * returns the confirmed slot. paint() draws the panel as buttons, or as a self-check text panel,
 * or in mode 1 as a single call icon that reuses cursor and seat. select() and paint() do nothing
 * until open() has set state 1, and reset() sets it back to 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChoicePanel implements ActionHandler, GameConstants
{
	public int state = 0; //0未开启 1业务
	
	public boolean[] offered = null;
	
	/**
	 * Index into offered, kept within 0..4 by select(). In mode 1, paint passes it to drawIcon as
	 * the call state.
	 */
	public int cursor;
	
	public boolean forced;
	
	public byte seat;

	/** 面板模式：0 选择面板，1 叫牌图标 */
	public byte mode = 0;
	
	public boolean selfCheckMode = false;
	
	/**
	 * Added to the base y of 194 when the buttons and slots are drawn.
	 */
	public int offsetY = 0;
	
	public GameCanvas game;
	
	public ChoicePanel(GameCanvas game)
	{
		super();
		this.game = game;
		// Slots: 0 pong, 1 chow, 2 kong (or forced), 3 win, 4 pass. open() never writes slot 4,
		// so pass stays selectable.
		this.offered = new boolean[5];
		this.offered[4] = true;
	}
	
	/** 
	 * 恢复未开启状态 State
	 */
	public final void reset()
	{
		// offered, cursor and mode are left as they are. The next open() rewrites slots 0 to 3 and
		// the cursor.
		this.state = 0;
		this.selfCheckMode = false;
	}
	
	/** 
	 * 开启选择面板 State 1
	 */
	public final void open(boolean win, boolean kong, boolean pong, boolean chow, boolean forced, byte seat)
	{
		// With nothing to offer, the panel keeps its previous state and fields.
		if (!win && !kong && !pong && !chow && !forced)
		{
			return;
		}
		
		this.state = 1;

		offered[0] = pong;
		offered[1] = chow;
		offered[2] = kong || forced;
		offered[3] = win;

		// The cursor starts on the win slot.
		cursor = 3;

		this.forced = forced;
		this.seat = seat;
	}

	/** 
	 * 用户选择操作 State 1
	 */
	public final int select()
	{
		if (state != 1)
		{
			return -1;
		}
		
		// 按键以位掩码判断
		if (game.isPressed(8192) || game.isPressed(16))
		{
			// One pair of masks decrements the cursor and the other pair increments it. Each move
			// restarts the cursor sprite at pose 0.
			cursor--;
			game.cursor.setPose(0);
		}

		if (game.isPressed(16384) || game.isPressed(64))
		{
			cursor++;
			game.cursor.setPose(0);
		}

		// The cursor wraps: from slot 0 a decrement gives -1 and lands on 4, and from slot 4 an
		// increment gives 5 and lands on 0. The cursor may rest on a slot that is not offered.
		if (cursor < 0)
		{
			cursor = 4;
			game.cursor.setPose(0);
		}

		if (cursor >= offered.length)
		{
			cursor = 0;
			game.cursor.setPose(0);
		}

		// A confirm key counts only on an offered slot. With the cursor on 3 and win offered, it
		// returns 3; on a disabled slot it returns -1.
		if ((game.isPressed(65536) || game.isPressed(131072) || game.isPressed(32))
				&& offered[cursor])
		{
			return cursor;
		}
		
		return -1;
	}

	public final boolean isActive()
	{
		return state == 1 && mode == 0;
	}
	
	private void drawButtons(Graphics g, int x, int y)
	{
		GfxUtil.drawImage(g, this.game.panelImage, x, y, 24, 0);
		GfxUtil.drawImage(g, this.game.panelImage, x, y, 20, 8192);

		GfxUtil.drawImage(g, this.game.callPatternImage, x, y + 15, 17, 0);
		GfxUtil.drawImage(g, this.game.callPatternImage, x, y + 43, 33, 0);
	}
	
	private void drawSlots(Graphics g, int x, int y, boolean[] show)
	{
		for (byte i = 0; i < show.length; i++)
		{
			if (!show[i])
			{
				// Slots are 27 pixels apart: with x at 120, slot 0 starts at 120-71+7 = 56 and
				// slot 4 at 164. Source rows 0, 16 and 32 are used for unavailable, available and
				// selected slots.
				GfxUtil.drawImageRegion(g, x - 71 + 7 * (i + 1) + 20 * i, y + 21, game.buttonImage, i * 20, 0, 20, 16, 0);
			}
			else
			{
				if (i == cursor)
				{
					GfxUtil.drawImageRegion(g, x - 71 + 7 * (i + 1) + 20 * i, y + 21, game.buttonImage, i * 20, 32, 20, 16, 0);
				}
				else
				{						
					GfxUtil.drawImageRegion(g, x - 71 + 7 * (i + 1) + 20 * i, y + 21, game.buttonImage, i * 20, 16, 20, 16, 0);
				}
			}
		}
		
		// The cursor frame is drawn 6 pixels right of the slot's left edge and 25 pixels below y.
		game.cursor.drawFrame(g, x - 71 + 7 * (cursor + 1) + 20 * cursor + 10 - 4, y + 21 + 8 - 4);
	}
	
	//
	// call pattern
	//
	
	public final void drawIcon(Graphics g, int callState, byte seat)
	{
		// Call state 3 draws nothing; the other values index actionImages, and seat indexes
		// actionIconPosition.
		if (callState != 3)
		{
			GfxUtil.drawImage(g, this.game.actionImages[callState], 
				actionIconPosition[seat][0], actionIconPosition[seat][1], 3, 0);
		}
	}
	
	/** 
	 * 绘制自检模式下的面板
	 */
	private void drawSelfCheck(Graphics g)
	{
		g.setColor(0x02EBEB);
		g.fillRect(51, 190, 138 - 2, 52);
		g.setColor(0xFF0000);
		g.drawString(seat + "    自检模式", 68, 190, 20);

		g.setColor(0xFF0000);
		// The highlight x is 17*(4+cursor), so cursor 0 gives 68, the x of the first label, and
		// each later label sits 17 pixels further right.
		g.fillRect(17 * (4 + cursor), 216, 
			17, 26);
		
		g.setColor(0xFF0000);
		
		if (this.offered[0])
		{
			g.setColor(0x000000);
		}
		else
		{
			g.setColor(0x888888);
		}
		g.drawString("碰", 68, 216, 20);
		if (this.offered[1])
		{
			g.setColor(0x000000);
		}
		else
		{
			g.setColor(0x888888);
		}
		g.drawString("吃", 85, 216, 20);
		if (this.offered[2])
		{
			g.setColor(0x000000);
		}
		else
		{
			g.setColor(0x888888);
		}
		g.drawString("暗", 102, 216, 20);
		if (this.offered[3])
		{
			g.setColor(0x000000);
		}
		else
		{
			g.setColor(0x888888);
		}
		g.drawString("明", 119, 216, 20);
		g.setColor(0x000000);
		g.drawString("过", 136, 216, 20);
	}
	
	public final void paint(Graphics g)
	{
		switch (state)
		{
			case 0: // 未开启
				return;
			
			case 1: // 业务处理
				if (mode == 0)
				{
					if (!this.selfCheckMode)
					{
						drawButtons(g, 120, 194 + this.offsetY);
						drawSlots(g, 120, 194 + this.offsetY, offered);
					}
					else
					{
						drawSelfCheck(g);
					}
				}
				else if (mode == 1)
				{
					// 绘制叫牌图标
					drawIcon(g, cursor, seat);
				}
				
				return;
		}
	}
}
