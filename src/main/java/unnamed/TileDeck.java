/*
 * Keeps a 144-tile set. initLayout fills parallel suit and rank arrays in sorted order, and
 * shuffle swaps random positions and copies the result into the Tile objects of deck. drawTile
 * deals from the end of deck, and pushDiscard stacks played tiles. buildLayout, removeTiles and
 * shuffleRemainder work on a separate unshuffled layout, marking dealt tiles and mixing what is
 * left. The static deckEmpty flag is set when the last tile is dealt.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 牌局数据引擎。
 * 维护游戏过程中各种牌组，主要用于牌局初始化过程中对牌面数据的发牌、补牌、处理。
 */
public final class TileDeck implements ActionHandler, GameConstants
{
	public Tile[] deck = new Tile[128 + 16];

	public Tile[] discardStack = new Tile[128 + 16];

	public int remaining;

	public int stackSize;

	/** 随机数生成器 */
	public Random rng;

	public static boolean deckEmpty = false;

	//
	//
	//

	public TileDeck()
	{
		super();

		// init tiles
		for (int i = 0; i < 128 + 16; i++)
		{
			// deck and discardStack start out holding the same Tile objects until pushDiscard
			// overwrites slots.
			deck[i] = discardStack[i] = new Tile();
		}

		this.tileSuits = new int[128 + 16];
		this.tileRanks = new int[128 + 16];

		this.rng = new Random();

		deckEmpty = false;
	}

	/**
	 * 返回一个在给定范围内的绝对随机值
	 * 
	 * @param range 随机数范围
	 * @return 绝对随机值
	 */
	public final int nextRandom(int range)
	{
		// The absolute value of the remainder is in 0..range-1; a range of 0 throws
		// ArithmeticException.
		return Math.abs(rng.nextInt() % range);
	}

	public final void initLayout()
	{
		int suit = 0;

		int row = 0;
		int rank = 0;

		for (int i = 0; i < 128 + 16; i++)
		{
			// Positions 0..107 hold three suits of 36, with four copies of each rank 0..8.
			// Positions 108..135 hold suit 3 with four copies of ranks 0..6, and 136..143 hold
			// suit 4 with ranks 0..7 once each. For example, i = 37 gives suit 1 and rank
			// (37-36)>>2 = 0.
			if (i < 108)
			{
				if (i / 9 < 4)
				{
					suit = 0;
					rank = i >> 2;
				}
				else if (i / 9 < 8)
				{
					suit = 1;
					rank = (i - 9 * 4) >> 2;
				}
				else
				{
					suit = 2;
					rank = (i - 9 * 4 * 2) >> 2;
				}
			}
			else if (i < 136)
			{
				// 字牌
				suit = 3;
				rank = (i - 9 * 4 * 3) >> 2;
			}
			else
			{
				// 花牌
				suit = 4;
				rank = i - 136;
			}

			this.tileSuits[i] = suit;
			this.tileRanks[i] = rank;
		}
	}

	private void clearArrays()
	{
		deck = null;
		discardStack = null;
		deck = null;
		this.tileSuits = null;
		this.tileRanks = null;
		this.rng = null;
	}

	public final void shuffle()
	{
		// Every array and the Random are rebuilt, so Tile references kept from an earlier deal are
		// no longer in deck.
		this.clearArrays();
		deck = new Tile[128 + 16];
		discardStack = new Tile[128 + 16];
		for (int i = 0; i < 128 + 16; i++)
		{
			deck[i] = discardStack[i] = new Tile();
		}
		this.tileSuits = new int[128 + 16];
		this.tileRanks = new int[128 + 16];
		this.rng = new Random();

		this.initLayout();

		int aPos = 0;
		int bPos = 0;
		int swap = 0;

		// Suit and rank are swapped at the same positions, so each tile keeps its pair. aPos and
		// bPos may coincide, which leaves that step without effect.
		for (int i = 0; i < 70; i++)
		{
			aPos = this.nextRandom(tileSuits.length);
			bPos = this.nextRandom(tileSuits.length);
			
			swap = this.tileSuits[aPos];
			this.tileSuits[aPos] = this.tileSuits[bPos];
			this.tileSuits[bPos] = swap;

			swap = this.tileRanks[aPos];
			this.tileRanks[aPos] = this.tileRanks[bPos];
			this.tileRanks[bPos] = swap;
		}

		for (int i = 0; i < this.deck.length; i++)
		{
			this.deck[i].setDirection(3);
			this.deck[i].setCellAndSource(this.tileSuits[i], this.tileRanks[i]);
		}

		this.remaining = this.deck.length;
		this.stackSize = 0;

		this.deckEmpty = false;
	}

	/** 
	 * 各牌的花色索引 
	 */
	public int[] tileSuits;

	/** 
	 * 各牌的点数索引 
	 */
	public int[] tileRanks;

	/** 
	 * 发牌布局（第一次） 
	 */
	public Tile[] layout;

	/** 
	 * 重新洗好的剩余牌 
	 */
	public Tile[] reshuffled;

	public final void buildLayout()
	{
		this.initLayout();
		
		layout = new Tile[128 + 16];
		for (int i = 0; i < 128 + 16; i++)
		{
			layout[i] = new Tile();
			layout[i].setCell(this.tileSuits[i], this.tileRanks[i]);
		}
	}

	/**
	 * 移除第一次发牌的表
	 * 
	 */
	public final void removeTiles(Tile[] tiles)
	{
		int index = 0;

		if (tiles.length != 0)
		{
			// 清除已给出的牌
			for (int i = 0; i < 128 + 16; i++)
			{
				// Matching walks layout once, in order, so tiles must come in layout order. Each
				// match is set to cell (9, 0), and the search moves on to the next tile.
				if (layout[i].row == tiles[index].row && layout[i].col == tiles[index].col)
				{
					layout[i].setCell(9, 0);
					index++;
				}
				
				if (index == tiles.length)
				{
					break;
				}
			}
		}

		// 清除布局末尾的牌
		int count = (7 * 4 * 3 + 8) - remaining;
		
		// 7*4*3+8 = 92, so with remaining at 80 the last 12 layout entries are also marked. A
		// remaining above 92 gives a negative count and marks nothing.
		for (int i = 0; i < count; i++)
		{
			layout[(128 + 16) - i - 1].setCell(9, 0);
		}
	}

	/**
	 * 第二次补牌
	 * 
	 */
	public final void shuffleRemainder(int takenCount)
	{
		int count = (7 * 4 * 3 + 8) - remaining;

		// Copies the first 144 - takenCount - count layout entries, then mixes them with 80 random
		// swaps by value through a temporary Tile.
		this.reshuffled = new Tile[128 + 16 - takenCount - count];
		for (int i = 0; i < this.reshuffled.length; i++)
		{
			this.reshuffled[i] = new Tile();
			this.reshuffled[i].setCell(this.layout[i].row, this.layout[i].col);
		}

		int aPos = 0;
		int bPos = 0;
		Tile swap = null;

		for (int i = 0; i < 80; i++)
		{
			aPos = this.nextRandom(reshuffled.length);
			bPos = this.nextRandom(reshuffled.length);

			swap = new Tile();
			swap.setCell(this.reshuffled[aPos].row, this.reshuffled[aPos].col);
			this.reshuffled[aPos].setCell(this.reshuffled[bPos].row, this.reshuffled[bPos].col);
			this.reshuffled[bPos].setCell(swap.row, swap.col);
		}
	}

	public final Tile drawTile()
	{
		if (remaining <= 0)
		{
			return null;
		}

		// Tiles are dealt from the end of deck: with remaining at 144, the first call returns
		// deck[143].
		remaining--;

		if (remaining == 0)
		{
			deckEmpty = true;
		}

		return deck[remaining];
	}

	/**
	 * 打出的Tile存入这个堆区
	 */
	public final void pushDiscard(Tile tile)
	{
		// stackSize is both the next free slot and the count that lastDiscard reads.
		discardStack[stackSize] = tile;
		stackSize++;
	}

	/**
	 * 返回打出的最后一张牌，如果没有返回null
	 */
	public final Tile lastDiscard()
	{
		if (stackSize >= discardStack.length)
		{
			System.out.print("getLastTableBone");
		}

		if (stackSize <= 0)
		{
			return null;
		}

		return discardStack[stackSize - 1];
	}

	//绘制剩余牌数数字 
	private void drawCounter(Graphics g, Image counterImage)
	{
		final int startX = 113 - 28;

		// 标签
		GfxUtil.drawImageRegion(g, startX, 305, counterImage, 0, 28, 28, 14, 0);

		// 数字
		GfxUtil.drawImageRegion(g, startX + 28, 305, counterImage, DIGIT_CLIPS[remaining / 10][0], DIGIT_CLIPS[remaining / 10][1], 14, 14, 0);
		// The tens and units of remaining index DIGIT_CLIPS for the source point, so 57 draws clip
		// 5 and then clip 7.
		GfxUtil.drawImageRegion(g, startX + 28 + 14, 305, counterImage, DIGIT_CLIPS[remaining % 10][0], DIGIT_CLIPS[remaining % 10][1], 14, 14, 0);
		GfxUtil.drawImageRegion(g, startX + 28 + 28, 305, counterImage, 14, 0, 14, 14, 0);
	}
	
	//绘制界面牌面板 
	private static void drawTray(Graphics g, Image counterImage, Image[] panelImages)
	{
		GfxUtil.drawImageRegion(g, 0, 306, panelImages[0], 0, 0, 11, 14, 0);
		GfxUtil.drawImageRegion(g, 11, 306, counterImage, 0, 0, 28, 14, 0);
		GfxUtil.drawImageRegion(g, 39, 306, panelImages[0], 11, 0, 11, 14, 0);
		GfxUtil.drawImageRegion(g, 190, 306, panelImages[0], 0, 0, 11, 14, 0);
		GfxUtil.drawImageRegion(g, 201, 306, counterImage, 28, 0, 28, 14, 0);
		GfxUtil.drawImageRegion(g, 229, 306, panelImages[0], 11, 0, 11, 14, 0);
	}
		
	public final void paint(Graphics g, Image counterImage, Image[] panelImages)
	{
		drawCounter(g, counterImage);
			
		drawTray(g, counterImage, panelImages); 
	}
}
