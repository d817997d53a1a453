package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteBank
{
	/** 翻转标志到 drawRegion 变换值的映射 */
	private static final byte[] m_CookieNum = {0, 6, 2, 4, 1, 7, 3, 5};
	
	/**
	 * Each entry is {image path, short[n][4] clips as x, y, w, h}.
	 */
	public Object[][] imageSources;
	public Image[] images;
	/**
	 * Each entry is {frames, poses, null}; readAnimation never fills slot 2.
	 */
	public Object[][] animations;
	
	public String[][] labels;
	
	private boolean loaded;

	public SpriteBank(GameCanvas midlet)
	{
		super();
	}

	private static void drawRegion(Graphics g, Image image, int x, int y, 
		int w, int h, int write8, int x0, int y2)
	{
		// write8 must be 0..7 to index the transform table; anchor 20 is TOP | LEFT.
		g.drawRegion(image, x, y, w, h, m_CookieNum[write8], x0, y2, 20);
	}
	
	private void allocFrames(int size)
	{
		animations = null;

		// The old table is released before the new one is allocated, so both are not held at once.
		System.gc();
		
		animations = new Object[size][];
	}

	private void readAnimation(DataInputStream dis, int i)
	{
		try
		{
				animations[i] = new Object[3];
					
				// Every count in the file is one unsigned byte, so at most 255 entries per level.
				int assf0 = dis.readByte() & 255;
				
				Object[][]  assframe = new Object[assf0][3];
				
				for (int j = 0; j < assframe.length; j++)
				{
					int len2 = dis.readByte() & 255;
					
					Object[][] assTables = new Object[len2][3];
					
					for (int k = 0; k < len2; k++)
					{
						// Part layouts: 0 image {image, clip, flags} and offset; 1 and 2 size, RGB
						// and offset; 3 seven bytes and two shorts; 4 four shorts; 5 two shorts; 6
						// {animation, frame} and offset. Other types read no payload and leave
						// both slots null.
						byte[] asstype = new byte[1];
						
						asstype[0] = dis.readByte();
						
						assTables[k][0] = asstype;
						
						byte[] assc = null;
						short[] ass = null;
						
						switch (asstype[0])
						{
							case 0: //图片
								assc = new byte[3];
								ass = new short[2];
								
								assc[0] = dis.readByte();
								assc[1] = dis.readByte();
								assc[2] = dis.readByte();
								
								ass[0] = dis.readShort();
								ass[1] = dis.readShort();
								
								break;
								
							case 1:
								ass = new short[4];
								assc = new byte[3];
																			
								ass[0] = dis.readShort();
								ass[1] = dis.readShort();
								
								assc[0] = dis.readByte();
								assc[1] = dis.readByte();
								assc[2] = dis.readByte();
								
								ass[2] = dis.readShort();
								ass[3] = dis.readShort();
								
								break;
								
							case 2:
								ass = new short[4];
								assc = new byte[3];
																		
								ass[0] = dis.readShort();
								ass[1] = dis.readShort();
								
								assc[0] = dis.readByte();
								assc[1] = dis.readByte();
								assc[2] = dis.readByte();
								
								ass[2] = dis.readShort();
								ass[3] = dis.readShort();
								
								break;
							
							case 3:
								ass = new short[2];
								
								assc = new byte[7];
								
								assc[0] = dis.readByte();
								assc[1] = dis.readByte();
								assc[2] = dis.readByte();
								assc[3] = dis.readByte();
								assc[4] = dis.readByte();
								assc[5] = dis.readByte();
								assc[6] = dis.readByte();
															
								ass[0] = dis.readShort();
								ass[1] = dis.readShort();
								
								break;
								
							case 4:
								ass = new short[4];
														
								ass[0] = dis.readShort();
								ass[1] = dis.readShort();
								ass[2] = dis.readShort();
								ass[3] = dis.readShort();									
								
								break;
								
							case 5:
								ass = new short[2];
														
								ass[0] = dis.readShort();
								ass[1] = dis.readShort();
								
								break;
								
							case 6:
								ass = new short[2];
								
								assc = new byte[2];
								
								assc[0] = dis.readByte();
								assc[1] = dis.readByte();
														
								ass[0] = dis.readShort();
								ass[1] = dis.readShort();
																				
								break;	
						}
						assTables[k][1] = assc;
						assTables[k][2] = ass;
					}
					assframe[j][0] = assTables;
								
					// Two more nested tables follow per frame, holding short[4] and short[2]
					// entries.
					int len3 = dis.readByte() & 255;
						
					Object[] test1 = new Object[len3];
							
					for (int l = 0; l < len3; l++)
					{
						int len4 = dis.readByte() & 255;
								
						Object[] test2 = new Object[len4];
																
						for (int n = 0; n < len4; n++)
						{
							short[] sc = new short[4];
									
							sc[0] = dis.readShort();
							sc[1] = dis.readShort();
							sc[2] = dis.readShort();
							sc[3] = dis.readShort();
									
							test2[n] = sc;
						}

						test1[l] = test2;
					}
					assframe[j][1] = test1;

					int len5 = dis.readByte() & 255;

					Object[] test3 = new Object[len5];
					
					for (int m = 0; m < len5; m++)
					{
						int onumber = dis.readByte() & 255;	
						Object[] test4 = new Object[onumber];
							
						for (int o = 0; o < onumber; o++)
						{
							short[] test5 = new short[2];
									
							test5[0] = dis.readShort();
							test5[1] = dis.readShort();
									
							test4[o] = test5;
						} 
							
						test3[m] = test4;
					}
					assframe[j][2] = test3;								
				}
				
				animations[i][0] = assframe;
				
				// Poses: each entry holds {frame index, duration} bytes and a {dx, dy} offset for
				// the whole frame.
				int pose = dis.readByte() & 255;
				
				Object[] obj = new Object[pose];
								
				for (int q = 0; q < obj.length; q++)
				{
					int smallp = dis.readByte() & 255;
									
					Object[][] smallpose = new Object[smallp][2];
											
					for (int r = 0; r < smallpose.length; r++)
					{
						byte[] t1 = new byte[2];
								
						t1[0] = dis.readByte();
						t1[1] = dis.readByte();
								
						smallpose[r][0] = t1;
								
						short[] t2 = new short[2];
										
						t2[0] = dis.readShort();
						t2[1] = dis.readShort();
								
						smallpose[r][1] = t2;
					}
							
					obj[q] = smallpose;
				}
				
				animations[i][1] = obj;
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
	 * @param anims 需要加载的贴图索引，null 表示全部
	 * @return 是否加载成功
	 */
	public final boolean load(String path, int[] anims)
	{
		this.loaded = false;
		
		InputStream ins = this.getClass().getResourceAsStream(path);
		if (ins == null)
		{
			return false;
		}
		
		DataInputStream dis = new DataInputStream(ins);
		
		try
		{	
			int len = dis.readByte() & 255;

			this.allocFrames(len);
			
			for (int i = 0; i < len; i++)
			{
				// A 4-byte int before each animation is skipped.
				dis.readInt();

				this.readAnimation(dis, i);
			}
			
			int len1 = dis.readByte() & 255;
			
			this.imageSources = new Object[len1][2];
			
			this.images = new Image[imageSources.length];
			
			for (int j = 0; j < this.imageSources.length; j++)
			{
				short[][] s = null;
				
				short[][] t = new short[dis.readByte() & 255][4];
							
				s = t;
				
				for (int k = 0; k < s.length; k++)
				{
					for (int l = 0; l < s[k].length; l++)
					{
						s[k][l] = dis.readShort();
					}
				}
				
				String img = dis.readUTF();
				
				this.imageSources[j][0] = img;
				this.imageSources[j][1] = s;
			}
			
			// 加载字符串表
			int len2 = dis.readByte() & 255;
			labels = new String[len2][];
			for (int i = 0; i < labels.length; i++)
			{
				labels[i] = new String[dis.readByte() & 255];
				for (int j = 0; j < labels[i].length; j++)
				{
					labels[i][j] = dis.readUTF();
				}
			}
			
			// With a list, only those images load now; the rest load on first draw through
			// loadImage.
			if (anims == null)
			{
				for (int i = 0; i < this.imageSources.length; i++)
				{
					this.loadImage(i);
				}
			}
			else
			{
				for (int i = 0; i < anims.length; i++)
				{
					this.loadImage(anims[i]);
				}
			}
			
			dis.close();
		}
		catch (Exception ex)
		{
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
		// Out-of-range indices give null. A failed createImage leaves the slot null, so the next
		// draw tries again.
		if (index >= this.images.length || index < 0)
		{
			return null;
		}
			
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
		Object[][] pose, int p, int flag, int spos, int apos)
	{
		byte[] ass = (byte[]) pose[p][1];
		short[] assS = (short[]) pose[p][2];
		
		int xx = spos + assS[2];
		int yy = apos + assS[3];
		
		if ((flag & 2) > 0)
		{
			// Mirrors the rectangle about the anchor: offset 3 with width 10 becomes -12, covering
			// -12..-3.
			xx = -xx - assS[0] + 1;
		}

		if ((flag & 4) > 0)
		{
			yy = -yy - assS[1] + 1;
		}

		g.setColor(ass[0] & 255, ass[1] & 255, ass[2] & 255);
		g.fillRect(x + xx, y + yy, assS[0], assS[1]);
	}

	private static void drawOutline(Graphics g, int x, int y, 
		Object[][] pose, int p, int flag, int spos, int apos)
	{
		byte[] ass = (byte[]) pose[p][1];
		short[] assS = (short[]) pose[p][2];

		int xx = spos + assS[2];
		int yy = apos + assS[3];

		if ((flag & 2) > 0)
		{
			xx = -xx - assS[0] + 1;
		}

		if ((flag & 4) > 0)
		{
			yy = -yy - assS[1] + 1;
		}

		g.setColor(ass[0] & 255, ass[1] & 255, ass[2] & 255);

		g.drawRect(x + xx, y + yy, assS[0], assS[1]);
	}

	private void drawPart(Graphics g, int x, int y, 
		Image[] images, Object[][] pose, int p, int flag, int spos, int xpos)
	{
		byte[] ass = (byte[]) pose[p][1];
		short[] assS = (short[]) pose[p][2];
			
		// A type 6 part draws another frame of another animation at this part's offset, passing
		// the same flip flag on.
		this.drawFrame(g, x, y, images, ass[0], ass[1], flag, 
			spos + assS[0], xpos + assS[1]);
	}

	private void drawImagePart(Graphics g, int x, int y, 
		Image[] images, Object[][] pose, int p, int flag, int spos, int xpos)
	{
		int img = ((byte[]) pose[p][1])[0] & 255;
		Image image = null;
		
		// Images passed by the caller win; otherwise the bank's own cache is used.
		if (images != null && images.length > img && images[img] != null)
		{
			image = images[img];
		}
		else
		{
			image = this.loadImage(img);
		}
			
		if (image == null)
		{
			return;
		}
			
		int clip = ((byte[]) pose[p][1])[1] & 255;
			
		short[] argb = ((short[][]) this.imageSources[img][1])[clip];
			
		byte ass = ((byte[]) pose[p][1])[2];

		short assS0 = ((short[]) pose[p][2])[0];
		short assS1 = ((short[]) pose[p][2])[1];

		int xx = spos + assS0;
		int yy = xpos + assS1;

		// 旋转的贴图块宽高互换
		if ((ass & 1) > 0)
		{
			if ((flag & 2) > 0 && (flag & 4) > 0)
			{
				// rotated
				xx = -xx - argb[3] + 1;
				yy = -yy - argb[2] + 1;
			}
			else
			{
				if ((flag & 2) > 0)
				{
					// 横向转竖向
					xx = -xx - argb[3] + 1;

					flag = flag & (~2) | 4;
				}
				else if ((flag & 4) > 0)
				{
					// 竖向转横向
					yy = -yy - argb[2] + 1;

					flag = flag & (~4) | 2;
				}
			}
		}
		else
		{
			if ((flag & 2) > 0)
			{
				xx = -xx - argb[2] + 1;
			}

			if ((flag & 4) > 0)
			{
				yy = -yy - argb[3] + 1;
			}
		}
			
		// XOR combines the part's own transform bits with the flip bits; the result indexes the
		// 8-entry table.
		drawRegion(g, image, argb[0], argb[1], argb[2], argb[3], ass ^ flag, x + xx, y + yy);
	}
    
	private void drawFrame(Graphics g, int x, int y, Image[] images, 
		int status, int animPose, int flag, int spos, int xpos)
	{
		Object[][] frames = (Object[][]) this.animations[status][0];
		
		Object[][] pose = (Object[][]) frames[animPose][0]; 

			// for each part of pose
			for (int p = 0; p < pose.length; p++)
			{
				// draw part
				switch (((byte[]) pose[p][0])[0])
				{
					case 0:
						this.drawImagePart(g, x, y, images, pose, p, flag, spos, xpos);
						break;
							
					case 1:
						fillBlock(g, x, y, pose, p, flag, spos, xpos);
						break;
							
					case 2:
						drawOutline(g, x, y, pose, p, flag, spos, xpos);
						break;
							
					case 6:
						this.drawPart(g, x, y, images, pose, p, flag, spos, xpos);					
						break;
				}
			}	
    }
	
	public final void drawAnimation(Graphics g, int x, int y, 
		Image[] images, int status, int index, int animPose, int flag)
	{
		Object[][] animations = (Object[][]) ((Object[]) this.animations[status][1])[index];    	
		// The pose entry picks which frame to draw; its offset shifts the whole frame.
		int animFrame = ((byte[]) animations[animPose][0])[0] & 255;	// animation frame index
		int assS0 = ((short[]) animations[animPose][1])[0];
		int assS1 = ((short[]) animations[animPose][1])[1];
		this.drawFrame(g, x, y, images, status, animFrame, flag, assS0, assS1);
	}
}
