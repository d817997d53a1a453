package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FrameAnimator {
    private AnimationSheet animationSheet;
    private int[] frameData;
    public int lastFrame;
    public int frame;
    private int row;

    public FrameAnimator(AnimationSheet sheet) {
        frameData = null;
        lastFrame = 0;
        frame = 0;
        row = 0;
        animationSheet = sheet;
        // A sheet without rows leaves frameData null, as does the no-argument constructor, so render
        // must not be called then.
        if (animationSheet.getRowCount() > 0) {
            loadRow(0);
        }
    }
    
    public FrameAnimator() {
        frameData = null;
        lastFrame = 0;
        frame = 0;
        row = 0;
    }
    
    private void advanceFrame() {
        // Clamps at lastFrame instead of wrapping, so the index holds at the end.
        frame++;
        if (frame > lastFrame) {
            frame = lastFrame;
        }
    }

    private void loadRow(int rowIndex) {
        row = rowIndex;
        frameData = animationSheet.newFrameData(animationSheet.getRow(row));
        lastFrame = animationSheet.getLastFrame(frameData);
        frame = 0;
    }
    
    public final void render(Graphics graphics) {
        // Slot 7 of the frame data carries the index to draw.
        frameData[7] = frame;
        animationSheet.drawFrame(graphics, frameData);
    }

    public final void step() {
        advanceFrame();
    }
}
