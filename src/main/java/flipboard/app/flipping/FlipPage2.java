package flipboard.app.flipping;

import android.util.Log;

import flipboard.app.flipping.FlipUtil.Direction;
import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.Format;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One page of a flip stack: owns its texture id and pending bitmap and computes the two-quad
 * geometry from its angle and the previous page's angle. The vertex, shade and texture coordinate
 * arrays and buffers are static, so every instance overwrites them each frame and all drawing must
 * stay on one thread.
 */
public class FlipPage2 {

	
	/* Texture / Bitmap Management */
	
	/** The GL texture id for this page, 0 when no texture is loaded. */
	protected int[] textureIds = new int[1];
	/** Width to stretch bitmap across in case render texture is larger. */
	protected int textureWidth;
	/** Height to stretch bitmap across in case render texture is larger. */
	protected int textureHeight;
	/** True when the bitmap is uploaded into a larger texture as a sub image. */
	boolean usesSubImage;
	int textureRef = -1;
	public boolean needsBitmap = true;
	public boolean needsTexture = true;
	protected PageBitmap bitmap;
	public boolean useAlternateBuffers = false;
	
	/**
	 * Four vertices of x, y, z each, drawn as a triangle strip in the order given.
	 */
	protected final static float [] frontVertices = new float [ 4 * 3];
	protected final static float [] backVertices = new float [ 4 * 3];
	/**
	 * Four RGBA colors; draw only writes the RGB slots, so alpha stays at the 1.0 set in the
	 * static block.
	 */
	private final static float [] frontShade = new float[4 * 4];
	private final static float [] backShade = new float[4 * 4];
	private final static float [] frontTexCoords = new float[8];
	private final static float [] backTexCoords = new float[8];
	public static float timeScale = 0.1f;
	
	private final static FloatBuffer frontShadeBuffer;
	private final static FloatBuffer backShadeBuffer;
	protected final static FloatBuffer frontTexCoordBuffer;
	protected final static FloatBuffer backTexCoordBuffer;
	protected final static FloatBuffer frontVertexBuffer;
	protected final static FloatBuffer backVertexBuffer;
	
	static {
		// frontShade and backShade have the same length, so one loop fills both.
		for (int i = 0; i < frontShade.length; i++) {
			backShade[i] = 1.0f;
			frontShade[i] = 1.0f;
		}
		// Direct buffers in native order are needed for GL pointer calls; four bytes per float.
		ByteBuffer si = ByteBuffer.allocateDirect(frontShade.length * 4);
	    si.order(ByteOrder.nativeOrder());
	    frontShadeBuffer = si.asFloatBuffer();
	    si = ByteBuffer.allocateDirect(frontShade.length * 4);
	    si.order(ByteOrder.nativeOrder());
	    backShadeBuffer = si.asFloatBuffer();
	    
	    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(8 * 4);
	    byteBuffer.order(ByteOrder.nativeOrder());
	    frontTexCoordBuffer = byteBuffer.asFloatBuffer();
	    byteBuffer = ByteBuffer.allocateDirect(8 * 4);
	    byteBuffer.order(ByteOrder.nativeOrder());
	    backTexCoordBuffer = byteBuffer.asFloatBuffer();
	    // create a floatbuffer from our vertices
	    byteBuffer = ByteBuffer.allocateDirect(frontVertices.length * 4);
	    byteBuffer.order(ByteOrder.nativeOrder());
	    frontVertexBuffer = byteBuffer.asFloatBuffer();
	    byteBuffer = ByteBuffer.allocateDirect(backVertices.length * 4);
	    byteBuffer.order(ByteOrder.nativeOrder());
	    backVertexBuffer = byteBuffer.asFloatBuffer();
	}
	
	/* Position Management */

	
	/** Vertical offset of this page's center on the surface. */
	protected float centerY;
	/** Horizontal offset of this page's center on the surface. */
	protected float centerX;
	/** The total swipe width. */
	protected int totalWidth;
	/** Angle showing */
	protected float angle = (float) Math.PI;
	/** Width of the page. */
	protected int width;
	/** Height of the page. */
	protected int height;
	
	/** The start of time of this flip. */
	protected long flipStartTime;
	/** How long the last flip will take. */
	protected float flipDuration;
	/** The FlipView using this instance. */
	protected final FlipView2 flipper;
	public boolean isHidden;
	/** True while this page is active; chained flips start after it. */
	public boolean isActive;
	
	/** Hackish draw counter. */
	public int drawCount = 0;
	public int angleUpdateCount = 0;
	
	public boolean isDirty;
	/** True while a timed flip task drives this page; animation is that task. */
	boolean hasAnimation;
	CancellableFlipTask animation;
	
	volatile boolean isLoading;
	/** The page index this page represents. */
	int pageIndex;
	/** True to use back side of page. */
	boolean backSide;
	/** True when this flip was reported to the flipper as started. */
	boolean flipPending;
	/** The eventual angle the flip will end at. */
	float targetAngle;
	/** The angle after the first step of the flip. */
	float nextAngle;

	/** The direction of the current flip. */
	Direction direction;
	
	/* Utility */
	
	protected FlipHost pageManager;
	
	public FlipPage2(FlipView2 flipper, FlipHost pageManager) {
		this.flipper = flipper;
		this.pageManager = pageManager;
	}
	
	
	
	/** Sets the geometry of our page. */
	public final void setLayout(boolean back, int width, int height, int totalWidth, int totalHeight, float extraOffsetX, float extraOffsetY) {
		backSide = back;
		this.width = width;
		this.height = height;
		this.totalWidth = totalWidth;
		// Maps the page center into a surface centered on zero, e.g. totalHeight 800, height 400
		// and no offset gives -400 + 200 = -200.
		centerY = -((float) totalHeight) / 2f + height / 2f + extraOffsetY;
		centerX = -((float) totalWidth) / 2f + width / 2f + extraOffsetX;
		updateBuffers();
	}
	
	/**
	 * Recomputes texture sizes and texture coordinates. Must run after width and height are set,
	 * and again before each upload, since sizes and the alternate mode may change.
	 */
	private void updateBuffers() {
		// Texture ratio math. Without non-pow2 support we divide our display width / height to get the ratio of the actual image.
		if (!pageManager.supportsNonPowerOfTwo) {
			// Use the next power of two sizes.
			textureWidth = CommonUtils.nextPowerOfTwo(width);
			// With power-of-two textures the bitmap fills only part of the texture, e.g. width 600
			// gives textureWidth 1024 and an s range up to 600/1024, about 0.586.
			textureHeight = CommonUtils.nextPowerOfTwo(height);
			usesSubImage = true;
		} else {
			textureWidth = width;
			textureHeight = height;
			// However, if either of our dim is odd, we use a bigger image
			if ((textureWidth & 1) == 1) {
				// Odd sizes are padded by one pixel, so 601 becomes 602 and the bitmap is uploaded
				// as a sub image.
				textureWidth++;
				usesSubImage = true;
			} 
			if ((textureHeight & 1) == 1) {
				textureHeight++;
				usesSubImage = true;
			}
		}
		
		// Scale the texture up based on our own width.
		float texImageWidth, texImageHeight;
		if (useAlternateBuffers) {
			// In alternate mode the scale comes from the shared alternate texture bounds rather
			// than from this page's own texture.
			texImageWidth = (float)totalWidth / pageManager.alternateTextureBounds.width();
			texImageHeight = (float)height / pageManager.alternateTextureBounds.height();
		} else {
			texImageWidth = (float) width / (float) textureWidth;
			texImageHeight = (float) height / (float) textureHeight;
		}		
		
		// Each texture holds both halves of the page: the back-side layout splits it at t = 0.5,
		// the front layout at s = 0.5. The coordinates are later scaled to the used part of the
		// texture.
		if (backSide) {
			frontTexCoords[0] = 1f;   frontTexCoords[1] = 0f;
			frontTexCoords[2] = 0f;   frontTexCoords[3] = 0f;
			frontTexCoords[4] = 1f;   frontTexCoords[5] = 0.5f;
			frontTexCoords[6] = 0f;   frontTexCoords[7] = 0.5f;
			
			backTexCoords[0] = 1f;   backTexCoords[1] = 0.5f;
			backTexCoords[2] = 0f;   backTexCoords[3] = 0.5f;
			backTexCoords[4] = 1f;   backTexCoords[5] = 1f;
			backTexCoords[6] = 0f;   backTexCoords[7] = 1f;
		} else {
			frontTexCoords[0] = 0f;   frontTexCoords[1] = 0f;
			frontTexCoords[2] = 0f;   frontTexCoords[3] = 1f;
			frontTexCoords[4] = 0.5f; frontTexCoords[5] = 0f;
			frontTexCoords[6] = 0.5f; frontTexCoords[7] = 1f;
			
			backTexCoords[0] = 0.5f;   backTexCoords[1] = 0f;
			backTexCoords[2] = 0.5f;   backTexCoords[3] = 1f;
			backTexCoords[4] = 1f;	   backTexCoords[5] = 0f;
			backTexCoords[6] = 1f;     backTexCoords[7] = 1f;
		}			
		// Even indices are s, odd indices are t.
		for (int i = 0; i < frontTexCoords.length; i++) {
			if (i % 2 == 0) {
				frontTexCoords[i] *= texImageWidth;
				backTexCoords[i] *= texImageWidth;
			} else {
				frontTexCoords[i] *= texImageHeight;
				backTexCoords[i] *= texImageHeight;
			}
		}
		FloatBuffer fc = getFrontTexCoordBuffer();
		// Locked against draw, which holds the same buffer while it points GL at it.
		synchronized (fc){
			fc.put(frontTexCoords);
			fc.position(0);
		}
		FloatBuffer bc = getBackTexCoordBuffer();
		synchronized (bc){
			bc.put(backTexCoords);
			bc.position(0);
		}
	}
	
	FloatBuffer getFrontTexCoordBuffer(){
		// In alternate mode the shared buffers from FlipFace are returned, and those, not this
		// page's, are written by updateBuffers.
		return useAlternateBuffers ? FlipFace.unitVertices : frontTexCoordBuffer;
	}
	
	FloatBuffer getBackTexCoordBuffer(){
		return useAlternateBuffers ? FlipFace.unitTexCoords : backTexCoordBuffer;
	}
	
	public final void setBitmap(PageBitmap bitmap) {
		// A non-null bitmap clears both flags even while bitmaps are being discarded. A null
		// bitmap changes nothing.
		pageManager.beginChange("setBitmap");
		try	{
			if (bitmap != null) {
				this.needsBitmap = false;
				this.needsTexture = false;
				if (pageManager.discardingBitmaps) {
					ScreenshotPool.recycleScreenshot(bitmap);
				} else {
					// Any older bitmap that was never uploaded goes back to the pool before it is
					// replaced.
					if (this.bitmap != null) {
						ScreenshotPool.recycleScreenshot(this.bitmap);
					}
					this.bitmap = bitmap;
					pageManager.glSurfaceView.requestRender();
				}
			}
		} finally {
			pageManager.endChange();
		}
	}
	
	/** Call back when the angle changes.  0 = front showing, PI = back showing. */
	protected void onAngleChanged(float newAngle) {
	}
	
	/** What angle this page was just set to.  0 = front showing, PI = nextpage showing. */
	public final float getAngle() {
		return angle;
	}
	
	/** Controls what angle this page image should be drawn at.  Will notify the next page this angle was set. */
	public void setAngle(float angle) {
		angleUpdateCount++;
		// Clamped to [0, PI]. The repaint and the next-page callback happen only when the clamped
		// value actually changed.
		angle = Math.min((float)Math.PI, Math.max(0.0f, angle));
		boolean updated = this.angle != angle;
		this.angle = angle;
		if (updated) {
			pageManager.glSurfaceView.requestRender();
			FlipPage2 nextPage = getNextPage();
			if (nextPage != null) {
				nextPage.onAngleChanged(angle);
			}
		}
	}
	
	private float getPreviousAngle() {
		FlipPage2 previousPage = getPreviousPage();
		// The first page, with no previous page, is treated as fully flat at 0.
		return previousPage != null ? previousPage.angle : 0f;
	}
	
	public final boolean hasTexture() {
		return textureIds[0] != 0;
	}
	public final boolean hasBitmap() {
		return bitmap != null;
	}
	
	
	public void draw(GL10 gl) {
		// frontVertices is a final static array, so this test is never true.
		if (frontVertices == null) {
			return;
		}
		drawCount++;
		gl.glPushMatrix();
		// translate back to world zero, move up for screen space, and move up relative to our current position
		gl.glTranslatef(centerX, -centerY, 0);
		// bind the page texture
		
		if (useAlternateBuffers) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, pageManager.alternateTextureIds[0]);
		} else if (textureIds[0] != 0) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		} else {
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		// get the current angle
		float pAngle = (float)Math.PI - getPreviousAngle();
		float nAngle = (float)Math.PI - angle;

		// The hinge is the horizontal center line for back-side layouts and the vertical center
		// line otherwise, so the swinging half is half the height or half the width.
		float d = backSide ? height / 2.0f : width / 2.0f;
		
		// angle of rotation
		float pX = (float)(Math.sin(pAngle) * d); 
		// At pAngle 0 the edge lies flat at distance d; at PI/2 it stands straight up, z = d.
		float pY = (float)(-Math.cos(pAngle) * d);

		float nX = (float)(Math.sin(nAngle) * d); 
		float nY = (float)(Math.cos(nAngle) * d);
		
		// animate (backside is now flipped horizontally)
		if (backSide) {
			// These are the hinge vertices, which always lie on the axis.
			frontVertices[7] = frontVertices[8] = frontVertices[10] = frontVertices[11] = 0;
			backVertices[1] = backVertices[2] = backVertices[4] = backVertices[5] = 0;
			float front = width / 2.0f;
			frontVertices[6] = frontVertices[0] = front; 
			frontVertices[9] = frontVertices[3] = -front;
			
			float back = frontVertices[6];
			backVertices[6] = backVertices[0] =  back; 
			backVertices[9] = backVertices[3] = -back;
			
			frontVertices[1] = frontVertices[4] = pY;
			frontVertices[2] = frontVertices[5] = pX;
			
			backVertices[7] = backVertices[10] = -nY;
			backVertices[8] = backVertices[11] = nX;
		} else {
			frontVertices[6] = frontVertices[8] = frontVertices[9] = frontVertices[11] = 0;
			backVertices[0] = backVertices[2] = backVertices[3] = backVertices[5] = 0;
			float front = height / 2.0f;
			frontVertices[7] = frontVertices[1] = front; 
			frontVertices[10] = frontVertices[4] = -front;
			
			float back = frontVertices[7];
			backVertices[7] = backVertices[1] =  back; 
			backVertices[10] = backVertices[4] = -back;
			
			frontVertices[0] = -pY;
			frontVertices[2] = pX;
			
			frontVertices[3] = -pY;
			frontVertices[5] = pX;
			
			backVertices[6] = nY;
			backVertices[8] = nX;
			
			backVertices[9] = nY;
			backVertices[11] = nX;
		}
			
		frontVertexBuffer.put(frontVertices);
		frontVertexBuffer.position(0);
	    backVertexBuffer.put(backVertices);
		backVertexBuffer.position(0);
		
		// Applies to whichever texture is currently bound. When texturing is disabled it has no
		// visible effect.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

		
		// enable client all states.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		
		gl.glFrontFace(GL10.GL_CCW);
		
		float poff = 1f, noff = 1f;
		float pDust = 1.0f, nDust = 1.0f;
		float shadeConstant = 0.6f;
		float heightConstant = 0.075f;
		// Below PI/2 this page darkens by up to 0.6, and at 0 the shade is 0.4. Above PI/2 only
		// its far edge dims, by at most 7.5% at PI/2.
		if (angle < Math.PI/2) {
			noff = (float)(1.0 - Math.cos(angle) * shadeConstant);
		}else{
			pDust = (float)(1.0 - Math.sin(angle) * heightConstant);
		}
		
		// generate shade for the previous page
		float pAngle2 = getPreviousAngle();
		if (pAngle2 > (float) Math.PI / 2.0f) {
			// Same curve for the previous page, mirrored: at PI the back side is shaded to 0.4.
			poff = (float)(1.0 + Math.cos(pAngle2) * shadeConstant);
		} else {
			nDust = (float)(1.0 - Math.sin(pAngle2) * heightConstant);
		}
		
		// front side
	    frontShade[0] = frontShade[1] = frontShade[2] = frontShade[4] = frontShade[5] = frontShade[6] = noff;
	    // Indices 0 to 6 are the RGB of vertices 0 and 1; indices 8 to 14 are vertices 2 and 3.
	    // The dust factor dims only the second pair.
	    frontShade[8] = frontShade[9] = frontShade[10] = frontShade[12] = frontShade[13] = frontShade[14] = noff * nDust;
		frontShadeBuffer.put(frontShade);
		frontShadeBuffer.position(0);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, frontShadeBuffer);

		// The lock keeps updateBuffers from rewriting coordinates between setting the pointer and
		// drawing.
		synchronized (getFrontTexCoordBuffer())	 {
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, frontVertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, getFrontTexCoordBuffer());	
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, frontVertices.length / 3);
		}
		// back side
	    backShade[0] = backShade[1] = backShade[2] = backShade[4] = backShade[5] = backShade[6] = poff * pDust;
	    backShade[8] = backShade[9] = backShade[10] = backShade[12] = backShade[13] = backShade[14] = poff;
		backShadeBuffer.put(backShade);
		backShadeBuffer.position(0);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, backShadeBuffer);
		
		synchronized (getBackTexCoordBuffer()) {
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, backVertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, getBackTexCoordBuffer());
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, backVertices.length / 3);
		}
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

		gl.glPopMatrix();
	}
	
	/** Synchronously creates this page's scaled texture.  Note: Must be called on the draw thread.*/
	public final void loadTexture(GL10 gl) {
		boolean recycled = false;
		
		long before = System.currentTimeMillis();
		updateBuffers();
		
		pageManager.beginChange("load gl texture");
		try	{
			if (bitmap != null) {
				// Zero size comes from a layout that has not happened yet. The bitmap is kept so a
				// later load can retry.
				if (textureHeight == 0 || textureWidth == 0) {
					Log.w("flipping", Format.format("Size is 0 for page %s while trying to load a bitmap", this.pageIndex));
					return;
				}
				// Reuse a released texture of the same size if one is available
				if (textureIds[0] == 0) {
					int recycledId = 0;
					// Searched from the end; the first entry whose size matches exactly is taken
					// out of the pool.
					for (int index = pageManager.recycledTextures.size() - 1; index >= 0; index--) {
						RecycledTexture texture = pageManager.recycledTextures.get(index);
						if (texture.width == textureWidth && texture.height == textureHeight) {
							pageManager.recycledTextures.remove(index);
							recycledId = texture.textureId;
							break;
						}
					}
					if (recycledId != 0) {
						textureIds[0] = recycledId;
						recycled = true;
					}
				}
				// In the sub-image path, storage is allocated at the padded size with null data,
				// then the bitmap is copied into the corner so the texture coordinates computed in
				// updateBuffers line up.
				if (usesSubImage) {
					if (textureIds[0] == 0) {
						gl.glGenTextures(1, textureIds, 0);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
						gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
						// Reserve the needed size using blank image
						gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, textureWidth, textureHeight, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
					} else {
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
					}
					// Draw image on top
					gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap.width, bitmap.height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bitmap.getPixelBuffer());
				} else {
					if (textureIds[0] == 0) {
						gl.glGenTextures(1, textureIds, 0);
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
						// Upload the bitmap directly
						gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap.width, bitmap.height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bitmap.getPixelBuffer());
					} else {
						gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
						// Draw image on top
						gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap.width, bitmap.height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bitmap.getPixelBuffer());
					}						
				}					
				// Set after every upload, because a recycled texture may carry other filter
				// settings.
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);		
				// Once uploaded, the CPU copy goes back to the pool, so hasBitmap becomes false.
				ScreenshotPool.recycleScreenshot(bitmap);
				bitmap = null;
			}
		} finally {
			pageManager.endChange();
		}
		// A fresh texture is drawn once at a position two full widths off screen, so the first
		// visible frame does not pay for the upload. Recycled textures skip this.
		if (!recycled) {
			// Draw once off to the side with the new texture
			gl.glPushMatrix();
			gl.glTranslatef((float) totalWidth * 2, 0, 0);
			draw(gl);
			gl.glPopMatrix();
		}
	}
	
	final boolean isVisible() {
		float prevAngle = getPreviousAngle();
		// Visible only when both this page and the previous one rest within 0.001 of flat or fully
		// turned, and a texture exists.
		boolean tex = (angle >= ((float) Math.PI - 0.001f) || angle <= 0.001) && (prevAngle >= ((float) Math.PI - 0.001f) || prevAngle <= 0.001);
		return tex && textureIds[0] != 0;
	}

	
	void resetTexture(GL10 gl) {
		// The id is only dropped and never deleted through gl; the caller must handle the GL side.
		textureIds[0] = 0;
		releaseBitmap();
		isDirty = false;
		needsBitmap = true;
	}
	
	void releaseBitmap() {
		pageManager.beginChange("release bitmap");
		try {
			if (bitmap != null) {
				ScreenshotPool.recycleScreenshot(bitmap);
				bitmap = null;
			}
		} finally {
			pageManager.endChange();
		}
	}

	
	public final void startFlip(Direction pageTurn, boolean forward, float velocity, int parentDuration, boolean animateScroll) {
		flipDuration = parentDuration;
		direction = pageTurn;
	
		// Very slow releases snap toward the nearer resting side at the minimum step of 0.006.
		// Faster ones are capped to plus or minus 0.1 per step.
		if (Math.abs(velocity) < 0.006f) {
			// If we don't have enough velocity, drop it in its closest bucket.
			velocity = angle > (float) Math.PI / 2f ? 0.006f : -0.006f;
		} else if (velocity > 0) {
			// Cap the step size
			velocity = Math.min(velocity, 0.1f);
		} else {
			velocity = Math.max(velocity, -0.1f);
		}
		
		// A NEXT flip counts as started only when it moves toward 0, and a PREVIOUS flip only when
		// it moves toward PI.
		if (forward) {
			if (direction == Direction.NEXT) {
				if (velocity < 0) {
					flipper.onFlipStarted(Direction.NEXT);			
					flipPending = true;
				} else {
					flipPending = false;
				}
			} else {
				if (velocity > 0) {
					flipper.onFlipStarted(Direction.PREVIOUS);
					flipPending = true;
				} else {
					flipPending = false;
				}
			}
			flipper.resetFlipState();
		}
		if (velocity > 0) {
			targetAngle = (float) Math.PI;
		} else {
			targetAngle = 0;
		}
		// Only the first step; later steps are driven through getFlipProgress.
		nextAngle = (velocity) + angle;
		flipStartTime = System.currentTimeMillis();
		

		// Chain the start time to the neighbouring page's flip
		FlipPage2 chained = this.direction == Direction.NEXT ? getPreviousPage() : getNextPage();
		if (chained != null && chained.isActive) {
			if (animateScroll) {
				flipStartTime = Math.max(System.currentTimeMillis(), chained.flipStartTime + (int) (flipDuration * timeScale));
			} else {
				flipStartTime = Math.max(System.currentTimeMillis(), chained.flipStartTime);
			}
		}
	}
	
	 public final float getFlipProgress() {
		// The lower bound of 0.001 keeps progress above zero before the start time, even when the
		// start time lies in the future. A zero duration gives infinity or NaN before the clamp.
		return CommonUtils.clamp(((System.currentTimeMillis() - flipStartTime) / flipDuration), 0.001f, 1f);
	}

	public FlipPage2 getNextPage() {
		return pageManager.getPage(pageIndex + 1);
	}
	
	public FlipPage2 getPreviousPage() {
		return pageManager.getPage(pageIndex - 1);
	}
	
	public final float getWidth() {
		return width;
	}
	public final float getHeight() {
		return height;
	}
	
}
