package flipboard.util;

/**
 * Glide request that fetches nothing and only tracks whether it has been marked done.
 */
public final class PlaceholderRequest implements com.bumptech.glide.request.Request {
    /**
     * Set by either clearing call and reported by h().
     */
    private boolean done;

    PlaceholderRequest() {
    }

    @Override
    public void c() {
        this.done = true;
    }

    @Override
    public void a() {
        this.done = true;
    }

    /**
     * Any call to these members fails at once, so this request must only be used where they are
     * never invoked.
     */
    @Override
    public void b() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public boolean e() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public boolean f() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public boolean g() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public void d() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public boolean h() {
        return done;
    }
}
