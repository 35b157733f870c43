/*
 * Checked exception thrown when a component names an undefined parent.
 */
package telnorix;

public class ComponentException extends Exception {
    public ComponentException() {
        super();
    }

    public ComponentException(String msg) {
        super(msg);
    }
}
