package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FrameAnimator {
    private AnimationSheet level;
    private int[] frameData;
    public int frameCount;
    public int frame;
    private int row;

    public FrameAnimator(AnimationSheet animations) {
        frameData = null;
        frameCount = 0;
        frame = 0;
        row = 0;
        level = animations;
        // A sheet without rows leaves frameData null, as does the no-argument constructor, so render
        // must not be called then.
        if (level.getRowCount() > 0) {
            loadRow(0);
        }
    }
    
    public FrameAnimator() {
        frameData = null;
        frameCount = 0;
        frame = 0;
        row = 0;
    }
    
    private void advanceFrame() {
        // Clamps at frameCount instead of wrapping, so the index holds at the end.
        frame++;
        if (frame > frameCount) {
            frame = frameCount;
        }
    }

    private void loadRow(int rowIndex) {
        row = rowIndex;
        frameData = level.getFrames(level.getRow(row));
        frameCount = level.countFrames(frameData);
        frame = 0;
    }
    
    public final void render(Graphics graphics) {
        // Slot 7 of the frame data carries the index to draw.
        frameData[7] = frame;
        level.drawFrame(graphics, frameData);
    }

    public final void step() {
        advanceFrame();
    }
}
