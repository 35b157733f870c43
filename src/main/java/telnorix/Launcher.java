/*
 * Starts Java programs from command-line arguments. It registers one root component in the shared
 * ComponentCache, then launches each application group on its own thread. Finally it waits for the
 * applications in launch order and prints any exception each reports.
 */
package telnorix;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class Launcher {
    /**
     * Applications in the order they were launched, and main waits on them in this order.
     */
    ArrayList launched = new ArrayList();


    public Launcher() {
    }

    public Iterator iterator() {
        return launched.iterator();
    }

    /**
     * StringTokenizer skips empty tokens, so "a::b" split on ':' gives two entries.
     */
    private ArrayList parse(String szStr, String szDelims) {
        ArrayList list = new ArrayList();
        for (StringTokenizer st = new StringTokenizer(szStr, szDelims); st.hasMoreElements(); ) {
            list.add(st.nextElement());
        }
        return list;
    }

    private URL[] parseClassPath(String szClassPath) {
        ArrayList parsed = parse(szClassPath, System.getProperty("path.separator"));
        URL urls[] = new URL[parsed.size()];
        Iterator iterParsed = parsed.iterator();
        for (int i = 0; iterParsed.hasNext(); i++) {
            try {
                urls[i] = new URL("file:" + iterParsed.next());
            } catch (MalformedURLException e) {
                System.out.println(e.getMessage());
            }
        }
        return urls;
    }

    private String[] parseArguments(String szArguments) {
        ArrayList parsed = parse(szArguments, " ");
        String arguments[] = new String[parsed.size()];
        Iterator iterParsed = parsed.iterator();
        for (int i = 0; iterParsed.hasNext(); i++) {
            arguments[i] = (String) iterParsed.next();
        }
        return arguments;
    }

    /**
     * The name serves both as the component name and as the class whose main is invoked. A parent
     * name not in the cache yields null, so the loader delegates to the current thread's context
     * loader.
     */
    protected void launch(String sClassPath, String sParent, String sName, String[] argv) {
        Application app = new Application(sName, sName,
                ComponentCache.getComponentCache().getComponent(sParent),
                parseClassPath(sClassPath));
        app.launch(argv);
        launched.add(app);
    }

    public void load(String sClassPath, String sParent, String sName) throws ComponentException {
        ComponentCache.getComponentCache().addComponent(sName, sParent, parseClassPath(sClassPath));
    }

    public static void main(String[] args) {
        Launcher launcher = new Launcher();
        String[] argv = new String[1];
        try {
            launcher.load(args[0],     // class path
                    null,   // parent
                    args[1]);  // name
        } catch (ComponentException e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            System.exit(-1);
        }

        // After the root's class path and name, arguments come in groups of four: class path,
        // parent name, class name, and one argument string passed as main's only element. With six
        // arguments, i takes only the value 2, and a last group with fewer than four entries makes
        // args[i + 3] out of range.
        for (int i = 2; i < args.length; i += 4) {
            argv[0] = args[i + 3];
            launcher.launch(args[i],   // class path
                    args[i + 1], // parent
                    args[i + 2], // name
                    argv);
        }
        Iterator iter = launcher.iterator();
        while (iter.hasNext()) {
            Application app = (Application) iter.next();
            // waitFor blocks until run clears the running flag. Exceptions from main are printed
            // here, not rethrown.
            app.waitFor();
            Exception e = app.getApplicationException();
            if (e != null) {
                System.out.println(e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
