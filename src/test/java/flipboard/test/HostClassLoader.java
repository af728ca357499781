package flipboard.test;

/**
 * The tests' system class loader (surefire's argLine): RxJava asks the system class loader for
 * android.os.Build to find out whether it runs on Android. Robolectric's android-all is on the
 * test class path, and its Build cannot start outside Robolectric's sandbox, so this loader answers
 * that the class is not there; RxJava then runs as on any JVM. Everything else is the usual loader.
 */
public class HostClassLoader extends ClassLoader {
    public HostClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (name.startsWith("android.os.Build")) {
            throw new ClassNotFoundException(name);
        }
        return super.loadClass(name, resolve);
    }
}
