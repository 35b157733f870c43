package telnorix;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;

/**
 * Runs a class's public static main(String[]) on its own thread, inside this component's class
 * loader, and records any failure instead of throwing it.
 */
public class Application extends Component implements Runnable {
    protected String className;
    protected Object[] args;
    protected Exception applicationException;
    protected boolean running = false;


    /**
     * The class name is also used as the component name and as the thread name.
     */
    public Application(String name, String className, Component parent, URL[] classPath) {
        super(name, parent, classPath);
        this.className = className;
        args = new Object[1];
    }

    public Exception getApplicationException() {
        return applicationException;
    }

    /**
     * A launch made while the previous run is still marked running is ignored. The running flag is
     * set before the new thread starts.
     */
    public synchronized void launch(String[] args) {
        if (isRunning()) return;
        setRunning(true);
        // invoke() receives the String[] as the single element of this Object[], so it is passed
        // as main's one parameter rather than spread out as varargs. Each launch keeps its own
        // copy, as Launcher passes the same array to every launch.
        this.args[0] = args.clone();
        applicationException = null;
        Thread thread = new Thread(this, className);
        // Classes that look up resources through the context loader then see this component's
        // class path.
        thread.setContextClassLoader(getClassLoader());
        thread.start();
        Thread.yield();
    }

    /**
     * Any exception, including one thrown by main (wrapped by reflection), is stored for
     * getApplicationException(). The flag is cleared in finally so waitFor() always returns.
     */
    public void run() {
        setRunning(true);
        try {
            resolveMain().invoke(null, args);
        } catch (Exception e) {
            applicationException = e;
        } finally {
            setRunning(false);
        }
    }

    /**
     * Rejects a main that is not both public and static, so invoke(null, ...) never needs an
     * instance.
     */
    private Method resolveMain() throws ClassNotFoundException, NoSuchMethodException {
        Class clazz = super.getClassLoader().loadClass(className);
        Method meth = clazz.getMethod("main",
                new Class[]{String[].class});
        if ((meth.getModifiers() & (Modifier.STATIC | Modifier.PUBLIC)) !=
                (Modifier.STATIC | Modifier.PUBLIC)) {
            throw new NoSuchMethodException("Cannot find method public static void main(String[]) in class " + className);
        }
        return meth;
    }

    /**
     * notifyAll wakes every thread blocked in waitFor() when the state changes.
     */
    private synchronized void setRunning(boolean running) {
        this.running = running;
        notifyAll();
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * Loops because wait() can return spuriously. Interrupts are swallowed, so this returns only
     * after the run ends.
     */
    public synchronized void waitFor() {
        while (isRunning()) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

}
