/*
 * A named node in a class-loading tree. Each component owns a URLClassLoader over its class path
 * that delegates to the parent component's loader or, for a root, to the context loader of the
 * thread that builds it.
 */
package telnorix;

import java.net.URL;
import java.net.URLClassLoader;

public class Component {
    protected String name;
    protected URLClassLoader classLoader;
    protected URL[] classPath;
    protected Component parent;


    public Component(String name, Component parent, URL[] classPath) {
        this.name = name;
        this.parent = parent;
        this.classPath = classPath;
        if (parent != null) {
            classLoader = new URLClassLoader(classPath, parent.getClassLoader());
        } else {
            // A root's delegation parent is fixed at construction, so it depends on which thread
            // creates the component.
            classLoader = new URLClassLoader(classPath, Thread.currentThread().getContextClassLoader());
        }
    }

    public Component(String name, URL[] classPath) {
        this(name, null, classPath);
    }

    public Component(String name) {
        this(name, null, null);
    }

    public String getName() {
        return name;
    }

    public Component getParent() {
        return parent;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public URL[] getClassPath() {
        return classPath;
    }
}
