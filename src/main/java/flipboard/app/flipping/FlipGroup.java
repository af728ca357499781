/*
 * Pairs a front and a back page under one flip. getNextPage returns front and getPreviousPage
 * returns back, both public fields set by callers, and startFlip arms the inherited flip timing.
 * The texture-coordinate getters return static buffers shared by every FlipGroup and separate from
 * FlipFace's.
 */
package flipboard.app.flipping;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Flipping group. Holds a front and a back page.
 */
public final class FlipGroup extends FlipPage2 {
    public FlipGroup(FlipView2 view, FlipHost host, FlipChildView controller) {
        super(view, host);
        this.controller = controller;
    }

    @Override
    public final FlipPage2 getPreviousPage() {
        return back;
    }

    @Override
    public final FlipPage2 getNextPage() {
        return front;
    }

    public FlipPage2 front;
    public FlipPage2 back;
    public Boolean flipped;
    final FlipChildView controller;

    /**
     * Sets the inherited duration to 800 and stamps the start with the current wall-clock time in
     * milliseconds.
     */
    public final void startFlip() {
        flipDuration = 800f;
        flipStartTime = System.currentTimeMillis();
    }

    protected final static FloatBuffer unitVertices;
    protected final static FloatBuffer unitTexCoords;

    // Allocation of buffers
    static {
        // Eight floats each, four 2D coordinates, direct and in native order for GL.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 2 * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        unitVertices = byteBuffer.asFloatBuffer();

        byteBuffer = ByteBuffer.allocateDirect(4 * 2 * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        unitTexCoords = byteBuffer.asFloatBuffer();
    }

    @Override
    final FloatBuffer getFrontTexCoordBuffer() {
        return unitVertices;
    }

    @Override
    final FloatBuffer getBackTexCoordBuffer() {
        return unitTexCoords;
    }

}
