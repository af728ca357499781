package flipboard.app.flipping;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import flipboard.toolbox.CommonUtils;
import flipboard.toolbox.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer of a {@link FlipView2}: holds the flip pages (the regular pages and the two bookend
 * pages around them), uploads their screenshots as textures, drives the flips the user released or
 * that were started automatically, and draws them on the GL surface that lies over the views.
 * While no flip runs and no swapped-in view is waiting to be drawn, it draws nothing, so the live
 * views show through the translucent surface.
 * <p>
 * Page lists and page state are shared with the main thread; every change to them runs between
 * {@link #beginChange(String)} and {@link #endChange()}.
 */
public final class FlipHost implements GLSurfaceView.Renderer {
    final FlipView2 flipView;
    final boolean vertical;
    /** Drawn repeated across the bookend pages. */
    private final Drawable pageBackground;
    /** The flip-to-refresh arrow drawn on the bookend pages' faces. */
    private final Drawable refreshArrow;

    public final GLSurfaceView glSurfaceView;

    /** The regular pages, one per flippable view. */
    public final List<FlipPage2> pages = new ArrayList<>();
    /** The start bookend, the regular pages and the end bookend, in that order. */
    public final List<FlipPage2> allPages = new ArrayList<>();
    public BackFlipFace startBookend;
    public FrontFlipFace endBookend;

    /** Flips of page groups added with {@link #addFlip(FlipPage2)} (tile flips in the TOC). */
    public final Animator animator = new Animator();
    /** Released textures kept for reuse, at most {@link #desiredTextureCount} of them. */
    final List<RecycledTexture> recycledTextures = new ArrayList<>();
    public int desiredTextureCount;

    public volatile boolean flipActive;
    public volatile boolean sizeChanged;
    public volatile boolean paused;
    /** True while paused: bitmaps handed to pages go straight back to the pool. */
    volatile boolean discardingBitmaps;
    /** True after a flipped-to view was swapped in and until it has drawn itself. */
    public volatile boolean pendingDraw;
    boolean supportsNonPowerOfTwo;

    /** [0] the page background, [1] the refresh arrow. */
    final int[] textures = new int[2];
    final int[] alternateTextureIds = new int[1];
    /** Size of the page background texture. */
    final Rect alternateTextureBounds = new Rect(0, 0, 1, 1);
    /** Size of the refresh arrow. */
    final Rect bounds = new Rect();
    /** Part of the arrow texture the arrow fills. */
    final PointF textureScale = new PointF(1f, 1f);

    private final ReentrantLock lock = new ReentrantLock();
    private final FlipInterpolator interpolator = new FlipInterpolator();
    private final List<Runnable> afterFrameTasks = new ArrayList<>();
    private final List<FlipPage2> releasedPages = new ArrayList<>();
    private volatile boolean surfaceReady;

    public FlipHost(FlipView2 flipView, boolean vertical, Drawable pageBackground, Drawable refreshArrow) {
        this.flipView = flipView;
        this.vertical = vertical;
        this.pageBackground = pageBackground;
        this.refreshArrow = refreshArrow;
        this.glSurfaceView = flipView.glView;
        if (refreshArrow != null) {
            bounds.set(0, 0, refreshArrow.getIntrinsicWidth(), refreshArrow.getIntrinsicHeight());
        }
    }

    public final void beginChange(String reason) {
        DisplayUtil.trace(reason);
        lock.lock();
    }

    public final boolean tryBeginChange(String reason) {
        DisplayUtil.trace(reason);
        return lock.tryLock();
    }

    public final void endChange() {
        lock.unlock();
    }

    /**
     * Page -1 is the start bookend, pages 0 to n - 1 the regular pages and page n the end bookend;
     * other indices give null.
     */
    public final FlipPage2 getPage(int index) {
        beginChange("getPage");
        try {
            int position = index + 1;
            return position >= 0 && position < allPages.size() ? allPages.get(position) : null;
        } finally {
            endChange();
        }
    }

    /**
     * Hands a page's texture and bitmap back for reuse; a new page, if given, takes the old page's
     * place in the page lists.
     */
    public final void replacePage(FlipPage2 newPage, FlipPage2 oldPage, boolean release) {
        beginChange("replacePage");
        try {
            if (newPage != null) {
                int position = pages.indexOf(oldPage);
                if (position >= 0) {
                    pages.set(position, newPage);
                }
                position = allPages.indexOf(oldPage);
                if (position >= 0) {
                    allPages.set(position, newPage);
                }
                newPage.pageIndex = oldPage.pageIndex;
                newPage.setAngle(oldPage.getAngle());
            }
            if (release) {
                oldPage.releaseBitmap();
                if (oldPage.hasTexture()) {
                    releasedPages.add(oldPage);
                }
            }
        } finally {
            endChange();
        }
        glSurfaceView.requestRender();
    }

    /**
     * Runs a view change on the main thread once the next frame is drawn, so the surface shows the
     * flipped page while the views change under it. Without a surface it runs right away.
     */
    public final void runOnRenderThread(Runnable task) {
        if (!surfaceReady) {
            DisplayUtil.runOnMainThread(task);
            return;
        }
        synchronized (afterFrameTasks) {
            afterFrameTasks.add(task);
        }
        glSurfaceView.requestRender();
    }

    /** Adds a page group flip; it runs for 800 ms once the group is no longer held by {@code flipped}. */
    public final void addFlip(FlipPage2 group) {
        beginChange("addFlip");
        try {
            animator.flips.add(group);
            if (group instanceof FlipGroup) {
                ((FlipGroup) group).startFlip();
            }
        } finally {
            endChange();
        }
    }

    /** Runs the task on the main thread when the group flips added so far are done. */
    public final void runWhenDone(Runnable task) {
        beginChange("runWhenDone");
        try {
            if (animator.flips.isEmpty()) {
                DisplayUtil.runOnMainThread(task);
            } else {
                animator.doneTasks.add(task);
            }
        } finally {
            endChange();
        }
    }

    /**
     * Called when the surface goes away (pause): the GL context and its textures are lost, so every
     * page needs a new bitmap once the surface is back.
     */
    public final void releaseResources() {
        beginChange("releaseResources");
        try {
            paused = true;
            surfaceReady = false;
            discardingBitmaps = true;
            recycledTextures.clear();
            releasedPages.clear();
            for (FlipPage2 page : allPages) {
                page.textureIds[0] = 0;
                page.releaseBitmap();
                page.needsBitmap = true;
            }
        } finally {
            endChange();
        }
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
        supportsNonPowerOfTwo = extensions != null && (extensions.contains("GL_OES_texture_npot") || extensions.contains("GL_ARB_texture_non_power_of_two"));

        gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glShadeModel(GL10.GL_SMOOTH);

        gl.glGenTextures(2, textures, 0);
        Rect backgroundBounds = loadDrawable(gl, textures[0], pageBackground, new PointF());
        if (backgroundBounds != null) {
            alternateTextureBounds.set(backgroundBounds);
            alternateTextureIds[0] = textures[0];
        }
        PointF arrowScale = new PointF(1f, 1f);
        if (loadDrawable(gl, textures[1], refreshArrow, arrowScale) != null) {
            textureScale.set(arrowScale);
        }

        beginChange("surfaceCreated");
        try {
            // A new context holds none of the old textures
            for (FlipPage2 page : allPages) {
                page.textureIds[0] = 0;
                page.needsBitmap = true;
            }
            recycledTextures.clear();
            releasedPages.clear();
            discardingBitmaps = false;
            surfaceReady = true;
        } finally {
            endChange();
        }
        flipView.scheduleRefresh();
    }

    /** Draws the drawable into a power-of-two bitmap and uploads it; returns the texture size, or null without a drawable. */
    private static Rect loadDrawable(GL10 gl, int textureId, Drawable drawable, PointF scale) {
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        int potWidth = CommonUtils.nextPowerOfTwo(width);
        int potHeight = CommonUtils.nextPowerOfTwo(height);
        Bitmap bitmap = Bitmap.createBitmap(potWidth, potHeight, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        scale.set((float) width / potWidth, (float) height / potHeight);
        return new Rect(0, 0, potWidth, potHeight);
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        // A perspective whose z = 0 plane covers the view exactly, seen from twice the flip width
        float depth = (vertical ? height : width) * 2f;
        float near = depth / 2f;
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glFrustumf(-width / 4f, width / 4f, -height / 4f, height / 4f, near, depth * 2f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glTranslatef(0f, 0f, -depth);
        sizeChanged = false;
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        boolean animating;
        beginChange("onDrawFrame");
        try {
            if (paused) {
                return;
            }
            releaseTextures(gl);
            for (FlipPage2 page : allPages) {
                if (page.hasBitmap()) {
                    page.loadTexture(gl);
                }
            }
            for (FlipPage2 group : animator.flips) {
                if (group.hasBitmap()) {
                    group.loadTexture(gl);
                }
            }

            animating = advanceFlips();
            animating |= animator.advance();

            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            if (animating || flipActive || pendingDraw) {
                for (FlipPage2 page : allPages) {
                    page.draw(gl);
                }
                for (FlipPage2 group : animator.flips) {
                    group.draw(gl);
                }
            }
        } finally {
            endChange();
        }

        List<Runnable> tasks;
        synchronized (afterFrameTasks) {
            tasks = new ArrayList<>(afterFrameTasks);
            afterFrameTasks.clear();
        }
        for (Runnable task : tasks) {
            DisplayUtil.runOnMainThread(task);
        }
        // Keep drawing while pages move, and until the swapped-in view has drawn
        if (animating || pendingDraw) {
            glSurfaceView.requestRender();
        }
    }

    /** Moves dirty pages' textures (and those of removed pages) to the reuse pool, deleting what doesn't fit. */
    private void releaseTextures(GL10 gl) {
        for (FlipPage2 page : allPages) {
            if (page.isDirty && page.hasTexture()) {
                releasedPages.add(page);
            }
        }
        for (FlipPage2 page : releasedPages) {
            int textureId = page.textureIds[0];
            if (recycledTextures.size() < desiredTextureCount) {
                recycledTextures.add(new RecycledTexture(textureId, page.textureWidth, page.textureHeight));
            } else {
                gl.glDeleteTextures(1, new int[]{textureId}, 0);
            }
            page.resetTexture(gl);
        }
        releasedPages.clear();
    }

    /**
     * Moves each released page from its first step toward its target angle along the flip curve; a
     * page being touched or driven by a timed task (isLoading) is left alone. Returns true while any
     * page moves.
     */
    private boolean advanceFlips() {
        boolean moving = false;
        for (FlipPage2 page : allPages) {
            if (!page.isActive || page.isLoading) {
                continue;
            }
            float progress = page.getFlipProgress();
            float fraction = interpolator.getInterpolation(progress);
            page.setAngle(page.nextAngle + (page.targetAngle - page.nextAngle) * fraction);
            if (progress >= 1f) {
                finishFlip(page);
            } else {
                moving = true;
            }
        }
        return moving;
    }

    private void finishFlip(final FlipPage2 page) {
        page.setAngle(page.targetAngle);
        page.isActive = false;
        final boolean landed = page.flipPending;
        final FlipUtil.Direction direction = page.direction;
        page.flipPending = false;
        DisplayUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (landed) {
                    flipView.onFlipFinished(direction);
                }
                flipView.onPageFinished(page);
            }
        });
    }

    /** The page group flips, and the timed flip tasks a page may be driven by. */
    public final class Animator {
        final List<FlipPage2> flips = new ArrayList<>();
        final List<Runnable> doneTasks = new ArrayList<>();

        public final void cancel(CancellableFlipTask task) {
            if (task != null) {
                task.cancel();
            }
        }

        public final void remove(FlipPage2 page) {
            flips.remove(page);
        }

        /** Turns each released group toward PI; when all are there they are dropped and the done tasks run. */
        final boolean advance() {
            if (flips.isEmpty()) {
                return false;
            }
            boolean done = true;
            for (FlipPage2 page : flips) {
                FlipGroup group = page instanceof FlipGroup ? (FlipGroup) page : null;
                if (group != null && Boolean.TRUE.equals(group.flipped)) {
                    // The new view has not drawn yet: hold the flip at its start
                    group.startFlip();
                    done = false;
                    continue;
                }
                float progress = page.getFlipProgress();
                if (page.getAngle() < (float) Math.PI) {
                    page.setAngle(Math.max(page.getAngle(), (float) Math.PI * interpolator.getInterpolation(progress)));
                }
                if (progress < 1f) {
                    done = false;
                }
            }
            if (done) {
                flips.clear();
                for (Runnable task : doneTasks) {
                    DisplayUtil.runOnMainThread(task);
                }
                doneTasks.clear();
            }
            return true;
        }
    }
}
