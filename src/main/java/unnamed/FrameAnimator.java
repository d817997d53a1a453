package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FrameAnimator {
    private AnimationSheet level;
    private int[] frame;
    public int frameCount;
    public int frameIndex;
    private int row;

    public FrameAnimator(AnimationSheet animations) {
        frame = null;
        frameCount = 0;
        frameIndex = 0;
        row = 0;
        level = animations;
        // A sheet without rows leaves frame null, as does the no-argument constructor, so render
        // must not be called then.
        if (level.getRowCount() > 0) {
            loadRow(0);
        }
    }
    
    public FrameAnimator() {
        frame = null;
        frameCount = 0;
        frameIndex = 0;
        row = 0;
    }
    
    private void advanceFrame() {
        // Clamps at frameCount instead of wrapping, so the index holds at the end.
        frameIndex++;
        if (frameIndex > frameCount) {
            frameIndex = frameCount;
        }
    }

    private void loadRow(int rowIndex) {
        row = rowIndex;
        frame = level.getFrames(level.getRow(row));
        frameCount = level.countFrames(frame);
        frameIndex = 0;
    }
    
    public final void render(Graphics graphics) {
        // Slot 7 of the frame data carries the index to draw.
        frame[7] = frameIndex;
        level.drawFrame(graphics, frame);
    }

    public final void step() {
        advanceFrame();
    }
}
