/*
 * Keeps components by name in one lazily created shared instance, so a parent must be added before
 * any child that names it.
 */
package telnorix;

import java.net.URL;
import java.util.HashMap;

public class ComponentCache {
    protected static ComponentCache componentCache;

    protected HashMap components = new HashMap();


    public static ComponentCache getComponentCache() {
        if (componentCache == null) componentCache = new ComponentCache();
        return componentCache;
    }

    public void addComponent(String name, String parentName, URL[] classPath)
            throws ComponentException {
        Component parent = null;
        // A null parent name makes a root, and an unknown parent name throws before anything is
        // stored.
        if (parentName != null) {
            parent = (Component) components.get(parentName);
            if (parent == null) {
                throw new ComponentException(name + " is dependent upon " + parentName +
                        " which is undefined");
            }
        }
        // Adding a name that is already present replaces the entry, while components already built
        // on the old one keep its loader.
        components.put(name, new Component(name, parent, classPath));
    }

    public Component getComponent(String name) {
        return (Component) components.get(name);
    }

}
