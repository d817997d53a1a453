/*
 * Reads a binary sprite resource into nested Object arrays and draws from them. load() fills the
 * animation table, the image sources with their clip rectangles, and the label strings, then
 * creates some or all of the images. Any image not created then is created on first draw. Drawing
 * goes from a pose frame to an animation frame and then through that frame's parts, which may be
 * image clips, filled or outlined rectangles, or a nested frame drawn by recursion. Flag bits 2
 * and 4 mirror each part's placement horizontally and vertically around the draw point.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteBank
{
	/** 翻转标志到 drawRegion 变换值的映射 */
	private static final byte[] flipTransforms = {0, 6, 2, 4, 1, 7, 3, 5};
	
	/**
	 * One entry per image: slot 0 holds the resource path, and slot 1 holds a short[n][4] of clip
	 * rectangles that drawImagePart reads as x, y, width, height.
	 */
	public Object[][] imageSources;
	/**
	 * Image cache parallel to imageSources. A null entry is created on demand by loadImage.
	 */
	public Image[] images;
	/**
	 * One entry per animation: slot 0 holds the frames, each with its parts, rectangle lists and
	 * point lists. Slot 1 holds the poses, each an array of pose frames of the form {timing
	 * byte[2], offset short[2]}.
	 */
	public Object[][] animations;
	
	public String[][] labels;
	
	private boolean loaded;

	public SpriteBank(GameCanvas canvas)
	{
		super();
	}

	private static void drawRegion(Graphics g, Image image, int srcX, int srcY, 
		int w, int h, int transformIndex, int destX, int destY)
	{
		// transformIndex must be 0..7 to index the transform table; anchor 20 is TOP | LEFT.
		g.drawRegion(image, srcX, srcY, w, h, flipTransforms[transformIndex], destX, destY, 20);
	}
	
	/**
	 * The old table is released before System.gc(), so it can be reclaimed before the new one is
	 * allocated.
	 */
	private void allocAnimations(int size)
	{
		animations = null;

		System.gc();
		
		animations = new Object[size][];
	}

	private void readAnimation(DataInputStream dis, int i)
	{
		try
		{
				animations[i] = new Object[3];
					
				// Counts are read as unsigned bytes, so a stored byte of -1 reads as 255.
				int frameCount = dis.readByte() & 255;
				
				Object[][]  frames = new Object[frameCount][3];
				
				for (int j = 0; j < frames.length; j++)
				{
					int partCount = dis.readByte() & 255;
					
					Object[][] parts = new Object[partCount][3];
					
					for (int k = 0; k < partCount; k++)
					{
						// Each part is {type byte[1], byte fields, short fields}, and the type
						// decides how many of each follow in the stream. A type outside 0..6 reads
						// nothing more and leaves both arrays null.
						byte[] partType = new byte[1];
						
						partType[0] = dis.readByte();
						
						parts[k][0] = partType;
						
						byte[] partBytes = null;
						short[] partShorts = null;
						
						switch (partType[0])
						{
							// Image part: the bytes are image index, clip index and transform; the
							// shorts are the x and y offset.
							case 0: //图片
								partBytes = new byte[3];
								partShorts = new short[2];
								
								partBytes[0] = dis.readByte();
								partBytes[1] = dis.readByte();
								partBytes[2] = dis.readByte();
								
								partShorts[0] = dis.readShort();
								partShorts[1] = dis.readShort();
								
								break;
								
							// Rectangle part: width and height as shorts, then an RGB triple, then
							// the x and y offset, matching what fillBlock and drawOutline read.
							case 1:
								partShorts = new short[4];
								partBytes = new byte[3];
																			
								partShorts[0] = dis.readShort();
								partShorts[1] = dis.readShort();
								
								partBytes[0] = dis.readByte();
								partBytes[1] = dis.readByte();
								partBytes[2] = dis.readByte();
								
								partShorts[2] = dis.readShort();
								partShorts[3] = dis.readShort();
								
								break;
								
							case 2:
								partShorts = new short[4];
								partBytes = new byte[3];
																		
								partShorts[0] = dis.readShort();
								partShorts[1] = dis.readShort();
								
								partBytes[0] = dis.readByte();
								partBytes[1] = dis.readByte();
								partBytes[2] = dis.readByte();
								
								partShorts[2] = dis.readShort();
								partShorts[3] = dis.readShort();
								
								break;
							
							// Types 3, 4 and 5 are read in full, but drawFrame has no case for
							// them, so they draw nothing.
							case 3:
								partShorts = new short[2];
								
								partBytes = new byte[7];
								
								partBytes[0] = dis.readByte();
								partBytes[1] = dis.readByte();
								partBytes[2] = dis.readByte();
								partBytes[3] = dis.readByte();
								partBytes[4] = dis.readByte();
								partBytes[5] = dis.readByte();
								partBytes[6] = dis.readByte();
															
								partShorts[0] = dis.readShort();
								partShorts[1] = dis.readShort();
								
								break;
								
							case 4:
								partShorts = new short[4];
														
								partShorts[0] = dis.readShort();
								partShorts[1] = dis.readShort();
								partShorts[2] = dis.readShort();
								partShorts[3] = dis.readShort();									
								
								break;
								
							case 5:
								partShorts = new short[2];
														
								partShorts[0] = dis.readShort();
								partShorts[1] = dis.readShort();
								
								break;
								
							// Nested part: the bytes are an animation index and a frame index, and
							// the shorts are the offset used by drawPart.
							case 6:
								partShorts = new short[2];
								
								partBytes = new byte[2];
								
								partBytes[0] = dis.readByte();
								partBytes[1] = dis.readByte();
														
								partShorts[0] = dis.readShort();
								partShorts[1] = dis.readShort();
																				
								break;	
						}
						parts[k][1] = partBytes;
						parts[k][2] = partShorts;
					}
					frames[j][0] = parts;
								
					// After its parts, each frame holds rectangle lists of four shorts per entry
					// and then point lists of two shorts per entry.
					int rectListCount = dis.readByte() & 255;
						
					Object[] rectLists = new Object[rectListCount];
							
					for (int l = 0; l < rectListCount; l++)
					{
						int rectCount = dis.readByte() & 255;
								
						Object[] rects = new Object[rectCount];
																
						for (int n = 0; n < rectCount; n++)
						{
							short[] rect = new short[4];
									
							rect[0] = dis.readShort();
							rect[1] = dis.readShort();
							rect[2] = dis.readShort();
							rect[3] = dis.readShort();
									
							rects[n] = rect;
						}

						rectLists[l] = rects;
					}
					frames[j][1] = rectLists;

					int pointListCount = dis.readByte() & 255;

					Object[] pointLists = new Object[pointListCount];
					
					for (int m = 0; m < pointListCount; m++)
					{
						int pointCount = dis.readByte() & 255;	
						Object[] points = new Object[pointCount];
							
						for (int o = 0; o < pointCount; o++)
						{
							short[] point = new short[2];
									
							point[0] = dis.readShort();
							point[1] = dis.readShort();
									
							points[o] = point;
						} 
							
						pointLists[m] = points;
					}
					frames[j][2] = pointLists;								
				}
				
				animations[i][0] = frames;
				
				int poseCount = dis.readByte() & 255;
				
				Object[] poses = new Object[poseCount];
								
				for (int q = 0; q < poses.length; q++)
				{
					int poseFrameCount = dis.readByte() & 255;
									
					Object[][] poseFrames = new Object[poseFrameCount][2];
											
					for (int r = 0; r < poseFrames.length; r++)
					{
						// timing[0] picks the entry in frames that drawAnimation draws. timing[1]
						// is the tick count that SpriteAnimator waits before advancing.
						byte[] timing = new byte[2];
								
						timing[0] = dis.readByte();
						timing[1] = dis.readByte();
								
						poseFrames[r][0] = timing;
								
						short[] offset = new short[2];
										
						offset[0] = dis.readShort();
						offset[1] = dis.readShort();
								
						poseFrames[r][1] = offset;
					}
							
					poses[q] = poseFrames;
				}
				
				animations[i][1] = poses;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// load stops on the misaligned stream and reports the failure.
			throw new RuntimeException(e.toString());
		}		
	}

	/**
	 * 加载 sprite 文件
	 * 
	 * @param path 资源路径
	 * @param imageIndexes 需要加载的贴图索引，null 表示全部
	 * @return 是否加载成功
	 */
	public final boolean load(String path, int[] imageIndexes)
	{
		// Cleared first so that a failed reload reports false.
		this.loaded = false;
		
		InputStream ins = this.getClass().getResourceAsStream(path);
		if (ins == null)
		{
			return false;
		}
		
		DataInputStream dis = new DataInputStream(ins);
		
		try
		{	
			int animationCount = dis.readByte() & 255;

			this.allocAnimations(animationCount);
			
			for (int i = 0; i < animationCount; i++)
			{
				// A four-byte value precedes each animation and is skipped.
				dis.readInt();

				this.readAnimation(dis, i);
			}
			
			int imageCount = dis.readByte() & 255;
			
			this.imageSources = new Object[imageCount][2];
			
			this.images = new Image[imageSources.length];
			
			for (int j = 0; j < this.imageSources.length; j++)
			{
				// Each image record is a clip count, four shorts per clip, then the path as UTF.
				short[][] s = new short[dis.readByte() & 255][4];
				
				for (int k = 0; k < s.length; k++)
				{
					for (int l = 0; l < s[k].length; l++)
					{
						s[k][l] = dis.readShort();
					}
				}
				
				String imagePath = dis.readUTF();
				
				this.imageSources[j][0] = imagePath;
				this.imageSources[j][1] = s;
			}
			
			// 加载字符串表
			int labelGroupCount = dis.readByte() & 255;
			labels = new String[labelGroupCount][];
			for (int i = 0; i < labels.length; i++)
			{
				labels[i] = new String[dis.readByte() & 255];
				for (int j = 0; j < labels[i].length; j++)
				{
					labels[i][j] = dis.readUTF();
				}
			}
			
			// With null, every image is created now; otherwise only the listed ones are, and
			// loadImage ignores indexes outside the table.
			if (imageIndexes == null)
			{
				for (int i = 0; i < this.imageSources.length; i++)
				{
					this.loadImage(i);
				}
			}
			else
			{
				for (int i = 0; i < imageIndexes.length; i++)
				{
					this.loadImage(imageIndexes[i]);
				}
			}
			
			dis.close();
		}
		catch (Exception ex)
		{
			// Any read failure closes the stream and returns false. Tables filled before the
			// failure stay assigned.
			ex.printStackTrace();
			try
			{
				dis.close();
			}
			catch (Exception e) {}
			return false;
		}
		
		this.loaded = true;
		return this.loaded;
	}
	
	private Image loadImage(int index)
	{
		if (index >= this.images.length || index < 0)
		{
			return null;
		}
			
		// If createImage throws, the slot stays null, so a later call tries again.
		if (this.images[index] == null)
		{
			try
			{
				this.images[index] = Image.createImage((String) this.imageSources[index][0]);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				return null;
			}
		}
		
		return this.images[index];
	}

	// flag 位：2 水平翻转，4 垂直翻转
	private static void fillBlock(Graphics g, int x, int y, 
		Object[][] parts, int part, int flag, int offsetX, int offsetY)
	{
		byte[] rgb = (byte[]) parts[part][1];
		short[] rect = (short[]) parts[part][2];
		
		int partX = offsetX + rect[2];
		int partY = offsetY + rect[3];
		
		if ((flag & 2) > 0)
		{
			// Mirroring keeps the box's extent: offset 3 and width 10 cover 3..12, and -3-10+1 =
			// -12 makes the box cover -12..-3.
			partX = -partX - rect[0] + 1;
		}

		if ((flag & 4) > 0)
		{
			partY = -partY - rect[1] + 1;
		}

		g.setColor(rgb[0] & 255, rgb[1] & 255, rgb[2] & 255);
		g.fillRect(x + partX, y + partY, rect[0], rect[1]);
	}

	private static void drawOutline(Graphics g, int x, int y, 
		Object[][] parts, int part, int flag, int offsetX, int offsetY)
	{
		byte[] rgb = (byte[]) parts[part][1];
		short[] rect = (short[]) parts[part][2];

		int partX = offsetX + rect[2];
		int partY = offsetY + rect[3];

		if ((flag & 2) > 0)
		{
			partX = -partX - rect[0] + 1;
		}

		if ((flag & 4) > 0)
		{
			partY = -partY - rect[1] + 1;
		}

		g.setColor(rgb[0] & 255, rgb[1] & 255, rgb[2] & 255);

		g.drawRect(x + partX, y + partY, rect[0], rect[1]);
	}

	private void drawPart(Graphics g, int x, int y, 
		Image[] images, Object[][] parts, int part, int flag, int offsetX, int offsetY)
	{
		byte[] target = (byte[]) parts[part][1];
		short[] offset = (short[]) parts[part][2];
			
		// Draws another frame by recursion, with the part's offset added and the same flag passed
		// down, so the nesting depth follows the data.
		this.drawFrame(g, x, y, images, target[0], target[1], flag, 
			offsetX + offset[0], offsetY + offset[1]);
	}

	private void drawImagePart(Graphics g, int x, int y, 
		Image[] images, Object[][] parts, int part, int flag, int offsetX, int offsetY)
	{
		int imageIndex = ((byte[]) parts[part][1])[0] & 255;
		Image image = null;
		
		// The caller's image array is used first. A missing or null entry falls back to the bank's
		// own cache.
		if (images != null && images.length > imageIndex && images[imageIndex] != null)
		{
			image = images[imageIndex];
		}
		else
		{
			image = this.loadImage(imageIndex);
		}
			
		if (image == null)
		{
			return;
		}
			
		int clipIndex = ((byte[]) parts[part][1])[1] & 255;
			
		short[] clipRect = ((short[][]) this.imageSources[imageIndex][1])[clipIndex];
			
		byte transform = ((byte[]) parts[part][1])[2];

		short partDx = ((short[]) parts[part][2])[0];
		short partDy = ((short[]) parts[part][2])[1];

		int partX = offsetX + partDx;
		int partY = offsetY + partDy;

		// 旋转的贴图块宽高互换
		if ((transform & 1) > 0)
		{
			// With transform bit 1 set, the drawn width and height swap, so x mirrors by the clip
			// height and y by the clip width. A single mirror bit also moves to the other axis:
			// flag 2 becomes 4, and flag 4 becomes 2.
			if ((flag & 2) > 0 && (flag & 4) > 0)
			{
				// rotated
				partX = -partX - clipRect[3] + 1;
				partY = -partY - clipRect[2] + 1;
			}
			else
			{
				if ((flag & 2) > 0)
				{
					// 横向转竖向
					partX = -partX - clipRect[3] + 1;

					flag = flag & (~2) | 4;
				}
				else if ((flag & 4) > 0)
				{
					// 竖向转横向
					partY = -partY - clipRect[2] + 1;

					flag = flag & (~4) | 2;
				}
			}
		}
		else
		{
			if ((flag & 2) > 0)
			{
				partX = -partX - clipRect[2] + 1;
			}

			if ((flag & 4) > 0)
			{
				partY = -partY - clipRect[3] + 1;
			}
		}
			
		// transform XOR flag indexes flipTransforms, so the result must stay within 0..7; for
		// example, transform 1 with flag 4 gives index 5.
		drawRegion(g, image, clipRect[0], clipRect[1], clipRect[2], clipRect[3], transform ^ flag, x + partX, y + partY);
	}
    
	private void drawFrame(Graphics g, int x, int y, Image[] images, 
		int animation, int frame, int flag, int offsetX, int offsetY)
	{
		// Each part is dispatched by its type byte, and types without a case draw nothing.
		Object[][] frames = (Object[][]) this.animations[animation][0];
		
		Object[][] parts = (Object[][]) frames[frame][0]; 

			// for each part of the frame
			for (int part = 0; part < parts.length; part++)
			{
				// draw part
				switch (((byte[]) parts[part][0])[0])
				{
					case 0:
						this.drawImagePart(g, x, y, images, parts, part, flag, offsetX, offsetY);
						break;
							
					case 1:
						fillBlock(g, x, y, parts, part, flag, offsetX, offsetY);
						break;
							
					case 2:
						drawOutline(g, x, y, parts, part, flag, offsetX, offsetY);
						break;
							
					case 6:
						this.drawPart(g, x, y, images, parts, part, flag, offsetX, offsetY);					
						break;
				}
			}	
    }
	
	public final void drawAnimation(Graphics g, int x, int y, 
		Image[] images, int animation, int pose, int poseFrame, int flag)
	{
		Object[][] poseFrames = (Object[][]) ((Object[]) this.animations[animation][1])[pose];    	
		// The pose frame names the animation frame to draw and gives the base offset that every
		// part adds to.
		int animFrame = ((byte[]) poseFrames[poseFrame][0])[0] & 255;	// animation frame index
		int dx = ((short[]) poseFrames[poseFrame][1])[0];
		int dy = ((short[]) poseFrames[poseFrame][1])[1];
		this.drawFrame(g, x, y, images, animation, animFrame, flag, dx, dy);
	}
}
