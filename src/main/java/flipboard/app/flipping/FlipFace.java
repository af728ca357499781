/*
 * Renders a small overlay face: a quad textured with the page manager's texture at index 1, spun
 * about the z axis, with a text label beside it drawn from a TextView screenshot. Subclasses place
 * it by setting translateX and translateY in updateBuffers, and steer it by changing
 * faceTargetAngle and calling setText. setText only flags the label; the next draw rebuilds the
 * text texture and moves currentAngle toward the target by elapsed time. The vertex and
 * texture-coordinate buffers are static, so every FlipFace instance writes into and draws from the
 * same ones.
 */
package flipboard.app.flipping;

import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import flipboard.toolbox.CommonUtils;

/**
 * Base for renderers for the front and back of a flipcard
 */
public abstract class FlipFace extends FlipPage2 {
    protected boolean visible = true;
    float translateX;
    float translateY;
    float faceWidth;
    float faceHeight;
    /**
     * Time in milliseconds of the last animation step. draw only updates it while rotating, so
     * code that sets a new target also resets it.
     */
    long lastUpdateTime;
    float currentAngle = 0;
    float faceTargetAngle = 0;

    final float margin;

    private int[] textureId = new int[1];

    public FlipFace(FlipView2 view, FlipHost host, int margin, Typeface typeface) {
        super(view, host);
        this.typeface = typeface;
        this.useAlternateBuffers = true;
        this.margin = margin;
        host.glSurfaceView.getContext();
    }

    public final void setVisible(boolean value) {
        visible = value;
    }

    /** Whether flipping past this bookend asks for a refresh; only then does the face show its arrow and text. */
    boolean refreshEnabled;

    final void setHighlighted(boolean enabled) {
        refreshEnabled = enabled;
        setVisible(enabled);
    }

    private String text;
    private boolean textDirty = false;
    private final Typeface typeface;

    /**
     * Only flags the label. The texture is rebuilt inside draw, under the same lock, where the GL
     * context is current.
     */
    final void setText(String text) {
        this.text = text;
        synchronized (FlipFace.this) {
            textDirty = true;
        }
    }

    @Override
    public final void draw(GL10 gl) {
        super.draw(gl);
        if (visible) {
            // A zero faceWidth means the buffers were never built, so they are built on the first
            // visible draw from pageManager.bounds.
            if (faceWidth == 0) {
                updateBuffers();
            }

            // The face rotates toward faceTargetAngle at 0.8 degrees per millisecond of elapsed time,
            // so a 180 degree turn takes about 225 ms; the step is clamped so it never overshoots
            // the target.
            if (faceTargetAngle != currentAngle) {
                // For example, a target of 180 from 0 with 100 ms elapsed steps to 80; 150 ms
                // later the step would reach 200 and is clamped to 180.
                long now = System.currentTimeMillis();
                if (currentAngle != faceTargetAngle) {
                    float rotationSpeed = (float) (now - lastUpdateTime) * 0.8f;
                    if (currentAngle < faceTargetAngle) {
                        currentAngle += rotationSpeed;
                        if (currentAngle > faceTargetAngle) {
                            currentAngle = faceTargetAngle;
                        }
                    } else {
                        currentAngle -= rotationSpeed;
                        if (currentAngle < faceTargetAngle) {
                            currentAngle = faceTargetAngle;
                        }
                    }
                    // Asks for another frame so the rotation keeps advancing until it reaches the
                    // target.
                    pageManager.glSurfaceView.requestRender();
                }
                // Stamping the time on every step makes the next step measure only this frame's
                // interval.
                lastUpdateTime = now;
            }


            // With depth testing off the overlay is drawn over the page regardless of depth; both
            // states are restored at the end.
            gl.glDisable(GL10.GL_DEPTH_TEST);
            gl.glEnable(GL10.GL_BLEND);
            // The outer matrix holds the translation shared by face and label. The inner one
            // confines the rotation to the face, so the label never spins.
            gl.glPushMatrix();

            gl.glTranslatef(translateX, translateY, 0);

            gl.glPushMatrix();
            gl.glRotatef(currentAngle, 0f, 0f, 1f);

            // Enable texture settings
            gl.glBindTexture(GL10.GL_TEXTURE_2D, pageManager.textures[1]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

            // Enable fill
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            
            gl.glFrontFace(GL10.GL_CCW);

            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, quadVertices);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, quadTexCoords);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

            gl.glPopMatrix();

            // Locking with setText means a text change made during the rebuild waits and then sets
            // the flag again, rather than being cleared below.
            synchronized (FlipFace.this) {
                if (textDirty) {
                    // The old label texture is deleted before a new name is generated; GL ignores
                    // a delete of name 0.
                    gl.glDeleteTextures(1, textureId, 0);
                    TextView v = new TextView(flipper.getContext());
                    v.setTextColor(0xffffffff);
                    v.setTypeface(typeface);
                    v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    v.setText(text);
                    v.setBackgroundResource(android.R.color.transparent);

                    // Leaves one margin left of the face, one between face and label and one after
                    // the label. With totalWidth 480, faceWidth 40 and margin 10, the label may be
                    // 410 wide.
                    float textWidth = (totalWidth - (faceWidth + (3*margin)));

                    // AT_MOST lets the TextView shrink to its text and wrap within the available
                    // width and height.
                    v.measure(
                        View.MeasureSpec.makeMeasureSpec((int)textWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                    v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                    // Empty text measures to zero size. textDirty stays set, so the rebuild is
                    // retried on every later draw.
                    if (v.getWidth() <= 0 || v.getHeight() <= 0) {
                        // No text to draw at this time
                    } else {
                        // createScreenshot always allocates a new bitmap; the -1 density only
                        // matters if this call creates the pool singleton.
                        PageBitmap s = ScreenshotPool.getInstance(flipper.getContext(), -1).createScreenshot(v);

                        gl.glEnable(GL10.GL_CULL_FACE);
                        gl.glGenTextures(1, textureId, 0);
                        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
                        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

                        float u = 1, v1 = 1;

                        // Without non-power-of-two support, the texture is allocated at the next
                        // powers of two and the label is copied into its corner. u and v1 then
                        // crop sampling to the label: 150x30 gives 256x32, u 0.586 and v1 0.9375.
                        if (!pageManager.supportsNonPowerOfTwo) {
                            int potWidth = CommonUtils.nextPowerOfTwo(s.width);
                            int potHeight = CommonUtils.nextPowerOfTwo(s.height);

                            u = (float) s.width / potWidth;
                            v1 = (float) s.height / potHeight;
                            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, potWidth, potHeight, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
                            gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, s.width, s.height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, s.getPixelBuffer());
                        } else {
                            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, s.width, s.height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, s.getPixelBuffer());
                        }

                        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);

                        float vw = v.getWidth();
                        float vh = v.getHeight();
                        // Half height is truncated, so for vh 31 the quad spans y 15 to -16 and
                        // keeps the full height.
                        int vhh = (int) (vh / 2f);

                        // Quad starts at x = 0 and is vertically centered on the origin
                        float[] vertexArray = new float[]{
                                (vw), (vhh), 0.0f,
                                (0.0f), (vhh), 0.0f,
                                (vw), (vhh - vh), 0.0f,
                                (0.0f), (vhh - vh), 0.0f,
                        };
                        textVertices.put(vertexArray);
                        textVertices.position(0);
                        float[] textures = new float[]{
                                u, 0.0f,
                                0.0f, 0.0f,
                                u, v1,
                                0.0f, v1
                        };
                        textTexCoords.put(textures);
                        textTexCoords.position(0);
                        textDirty = false;
                    }
                }
            }

            // Moves from the face centre to one margin past its right edge, where the label quad's
            // x 0 starts, vertically centred on the face.
            gl.glTranslatef(faceWidth / 2f + margin, 0, 0);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, textVertices);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textTexCoords);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

            // Disable fill
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            gl.glDisable(GL10.GL_BLEND);
            gl.glEnable(GL10.GL_DEPTH_TEST);
            gl.glPopMatrix();
        }
    }

    /**
     * Builds a face-sized quad centred on the origin, with texture coordinates scaled by
     * pageManager.textureScale to the used part of the texture. Subclasses call this first, then
     * set translateX and translateY.
     */
    protected void updateBuffers() {
        faceWidth = pageManager.bounds.width();
        faceHeight = pageManager.bounds.height();

        // Create a quad of the face's size centered on the origin
        float[] vertexArray = {
                (faceWidth / 2f), (faceHeight / 2f), 0.0f,
                (faceWidth / -2f), (faceHeight / 2f), 0.0f,
                (faceWidth / 2f), (faceHeight / -2f), 0.0f,
                (faceWidth / -2f), (faceHeight / -2f), 0.0f,
        };
        quadVertices.put(vertexArray);
        quadVertices.position(0);

        PointF textureScale = pageManager.textureScale;

        float[] textures = new float[]{
                textureScale.x, 0.0f,
                0.0f, 0.0f,
                textureScale.x, textureScale.y,
                0.0f, textureScale.y
        };
        quadTexCoords.put(textures);
        quadTexCoords.position(0);
    }



    @Override
    final void resetTexture(GL10 gl) {
        super.resetTexture(gl);
        // Also delete the text texture
        gl.glDeleteTextures(1, textureId, 0);
        // Zeroing the name makes the next delete in draw a no-op; the rebuild itself is triggered
        // by releaseBitmap's dirty flag.
        textureId[0] = 0;
    }

    @Override
    final void releaseBitmap() {
        super.releaseBitmap();
        // Mark text as dirty as well
        textDirty = true;
    }

    protected final static FloatBuffer unitVertices;
    protected final static FloatBuffer unitTexCoords;

    private final static FloatBuffer quadVertices;
    private final static FloatBuffer quadTexCoords;

    private final static FloatBuffer textTexCoords;
    private final static FloatBuffer textVertices;

    // Allocation of buffers
    static {
        // Each buffer is direct and in native byte order, as GL10 pointer calls need. 4 * 2 * 4
        // bytes hold four 2D texture coordinates and 4 * 3 * 4 bytes hold four 3D vertices.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 2 * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        unitVertices = byteBuffer.asFloatBuffer();

        byteBuffer = ByteBuffer.allocateDirect(4 * 2 * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        unitTexCoords = byteBuffer.asFloatBuffer();

        byteBuffer = ByteBuffer.allocateDirect(4 * 3 * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        quadVertices = byteBuffer.asFloatBuffer();

        byteBuffer = ByteBuffer.allocateDirect(4 * 2 * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        quadTexCoords = byteBuffer.asFloatBuffer();

        byteBuffer = ByteBuffer.allocateDirect(4 * 2 * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        textTexCoords = byteBuffer.asFloatBuffer();

        byteBuffer = ByteBuffer.allocateDirect(4 * 3 * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        textVertices = byteBuffer.asFloatBuffer();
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
