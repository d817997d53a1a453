package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 精灵动画播放控制器。
 * 根据状态数组逐帧推进动画，并处理播放到末帧后的循环或停止。
 */
public final class SpriteAnimator
{
	public SpriteBank bank = null;
	
	/**
	 * Slots: 0 animation, 1 pose, 2 frame within the pose, 4 tick counter, 5 flip flag passed to
	 * drawing, 6 playback disabled, 7 finished, 8 loop mode (0 loop, 1 play once), 9 hidden.
	 */
	public short[] state = new short[12];
	
	/** 动画渲染所用贴图，长度与 SpriteBank 的贴图数相同 */
	public Image[] images = null;

	public SpriteAnimator(SpriteBank pack)
	{
		bank = pack;
		// Entries start null, so SpriteBank falls back to its own loaded images until slots here
		// are filled.
		images = new Image[bank.images.length];
	}
	
	/** 
	 * 切换精灵 [State0]
	 */
	public final void setAnimation(int index)
	{
		state[0] = (short) index;
		setPose(0);
	}

	/** 
	 * 切换精灵动画 [State1]
	 */
	public final void setPose(int index)
	{
		state[1] = (short) index;
		
		reset(0);
	}
	
	/** 
	 * 动画帧归零 [State2] [State4] [State7] [State6] [State9]
	 */
	private void reset(int frame)
	{
		state[2] = (short) frame;	// Current Frame
	 	state[4] = 0;	// Current Frame Interval
	 	state[7] = 0;	// Finished
	 	state[6] = 0;	// Animation Disable
	 	
	 	state[9] = 0;	// Hidden
	 	
		// After any pose change playback is play-once; call setLoop(true) after setPose to loop.
		setLoop(false);			
	}
	
	/** 
	 * 显示/隐藏精灵 [State9]
	 */
	public final void setVisible(boolean visible)
	{
		state[9] = (short) (visible ? 0 : 1);
	}

	public final boolean isDone()
	{
		// True once a play-once animation has reached its last frame.
		return state[7] // animation finished 
				== 0 ? false : true;
	}

	/** 
	 * 设置动画结束标志 [State7]
	 */
	public final void setDone(boolean done)
	{
		state[7] = (short) (done ? 1 : 0);
	}
	
	/** 
	 * 设置动画循环方式 [State8]
	 */
	public final void setLoop(boolean loop)
	{
		state[8] = (short) (loop == true ? 0 : 1);	// 0 loop, 1 play once
	}
	
	
	/** 绘制当前动画帧到指定坐标 */
	public final void drawFrame(Graphics g, int x, int y)
	{
		Object[] poses = (Object[]) bank.animations[state[0]][1];
		// An out-of-range pose or frame draws nothing and freezes playback.
		if (state[1]/* pose   */ >= poses.length) return;
			
		Object[][] poseFrames = (Object[][]) poses[state[1]];
		if (state[2]/* frame */ >= poseFrames.length) return;
			
		if (state[9] == 0)
		{
			// Flip bit 2 mirrors horizontally and bit 4 vertically.
			bank.drawAnimation(g, x, y, images, state[0], state[1], state[2], state[5]);
		}
		
		//--------------------------------------------------------------------
		//
		// Animation Playback
		//
		if (state[6]/* animation Disable */ == 0 && state[7]/* Finished */ == 0)
		{	
			// Duration is the frame's second header byte, unsigned. The check runs after drawing,
			// so duration 3 shows the frame on 4 draws, and 0 advances every draw.
			if (state[4]/* animation Sub Frame */ >= (((byte[])poseFrames[state[2]][0])[1] & 255))
			{
				state[4] = 0;
				
				if (state[2] < poseFrames.length - 1)
				{
					state[2]++;
				}
				else
				{
					state[2] = 0;
                    
                    if (state[8]/* Play once */ == 1)
                    {
                        // Play-once ends on the last frame with the counter full, and state[7]
                        // stops further ticks.
                        state[2]/* hold last frame */ = (short) (poseFrames.length - 1);
                        state[4] /* hold interval */  = (short) (((byte[])poseFrames[state[2]][0])[1] & 255);
                        state[7]/*-Finished-*/ = 1;
                    }
				}
			}
			else
			{
                /* play interval control */ 
                state[4]++;	
			}
		}					
	}	
}
