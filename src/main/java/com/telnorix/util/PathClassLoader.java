package com.telnorix.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This class provides simple class loader which can load classes from
 * unconfigured directories,zip or jar files.
 */
public class PathClassLoader extends ClassLoader {
    /** Cache of loaded classes, keyed by name */
    private Map cache;

    /** Cache of opened jar/zip files, keyed by file */
    private Map resources;

    /** classpath containing unconfigured directories and/or jar/zip files */
    private String classPath;

    /** Array of application package prefixes */
    private String[] appPackages;

    /** Array of sources to load classes from */
    private File[] sources;

    /**
     * The platform specific file separator character
     */
    static final char fileSeparator = System.getProperty("file.separator")
            .charAt(0);

    /**
     * Constructs <code>PathClassLoader</code> with a classpath and specified
     * application package(s)
     * 
     * @param classPath
     *            a list of filesystem paths separated by ';', ':', ',' or
     *            whitespace
     * @param appPackages
     *            an array of application package prefixes, only classes defined
     *            in these packages will be loaded by this loader
     */
    public PathClassLoader(String classPath, String[] appPackages) {
        if (classPath == null || classPath.length() == 0) {
            throw new IllegalArgumentException("No classpath specified");
        }
        if (appPackages == null) {
            throw new IllegalArgumentException(
                    "No application packages specified");
        }

        // Separators are semicolon, colon, comma, space, tab and newline, so a path containing any
        // of these is split.
        String[] paths = StringHelper.split(classPath, ";:, \t\n");
        if (paths.length == 0) {
            throw new IllegalArgumentException("Empty classpath specified");
        }

        Vector sourceList = new Vector();
        StringBuffer errors = new StringBuffer();
        StringBuffer path = new StringBuffer();
        for (int i = 0; i < paths.length; i++) {
            File file = new File(paths[i]);

            // Unreadable or missing entries are skipped and reported only if no entry is usable at
            // all.
            if (file.exists() && file.canRead()) {
                sourceList.addElement(file);

                if (path.length() > 0) {
                    // The joined path is used only in error messages, so a colon is used
                    // regardless of platform.
                    path.append(':');
                }

                path.append(file.getAbsolutePath());
            } else {
                errors.append(file + " does not exist\n");
            }
        }

        if (sourceList.size() == 0) {
            throw new IllegalArgumentException("Illegal classpath: " + errors);
        }

        this.classPath = path.toString();

        this.sources = new File[sourceList.size()];
        sourceList.copyInto(this.sources);

        this.appPackages = appPackages;
        // Both maps are synchronized because loadClass caches while the zip and jar helpers share
        // opened files.
        this.cache = Collections.synchronizedMap(new HashMap());
        // Weak keys let an open archive drop out once its File key is no longer referenced
        // elsewhere; the sources array keeps them referenced for this loader's lifetime.
        this.resources = Collections.synchronizedMap(new WeakHashMap());
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.ClassLoader#loadClass(java.lang.String)
     */
    public synchronized Class loadClass(String name, boolean resolve)
            throws ClassNotFoundException {
        // The cache is checked before delegation so a class is defined at most once by this
        // loader.
        Class clazz = (Class) this.cache.get(name);
        if (clazz != null) {
            return clazz;
        }

        boolean appClass = false;
        // A prefix match marks an application class, which skips the system loader so it is always
        // defined here; a prefix without a trailing dot also matches longer package names.
        for (int i = 0; !appClass && i < appPackages.length; i++) {
            appClass = name.startsWith(this.appPackages[i]);
        }

        if (!appClass) {
            try {
                // Non-application classes go to the system loader first and fall through to the
                // sources only when it cannot find them.
                clazz = super.findSystemClass(name);
                return clazz;
            } catch (ClassNotFoundException cnf) {
                // continue
            }
        }

        byte[] bytes = null;

        // Sources are searched in classpath order and the first that yields bytes wins.
        for (int i = 0; i < sources.length; i++) {
            if (sources[i].isDirectory()) {
                bytes = loadClassFromFile(new File(sources[i],
                        classNameToFileName(name)));
            } else if (sources[i].isFile()) {
                // A plain file source is treated as a single class file and used only when its
                // file name matches the requested class's simple name.
                if (sources[i].getName().equals(
                        name.substring(name.lastIndexOf('.') + 1) + ".class")) {
                    bytes = loadClassFromFile(sources[i]);
                } else if (sources[i].getName().endsWith(".zip")) {
                    // Zip and jar entry names always use '/' as the separator, whatever the
                    // platform.
                    bytes = loadClassFromZip(name.replace('.', '/') + ".class",
                            sources[i]);
                } else if (sources[i].getName().endsWith(".jar")) {
                    bytes = loadClassFromJar(name.replace('.', '/') + ".class",
                            sources[i]);
                }
            }

            if (bytes != null) {
                System.out.println(name + " loaded from "
                        + sources[i].getAbsolutePath());

                clazz = defineClass(name, bytes, 0, bytes.length);

                break;
            }
        }

        // Loaders return null on every failure, so a missing class and an unreadable source both
        // end here.
        if (clazz == null) {
            throw new ClassNotFoundException(name + " not found in "
                    + this.classPath);
        }

        if (resolve) {
            resolveClass(clazz);
        }

        // Only successfully defined classes are cached; system classes are not cached here.
        this.cache.put(name, clazz);

        return clazz;
    }

    /**
     * @param file
     *            a class file
     * @return a byte array with bits from the specified class file
     */
    private byte[] loadClassFromFile(File file) {
        try {
            if (file == null) {
                throw new IllegalArgumentException("No file file specified");
            }

            return loadClassFromInputStream(
                    new BufferedInputStream(new FileInputStream(file)),
                    (int) file.length());
        } catch (Exception ex) {
            // null is returned, handled by caller
            return null;
        }
    }

    /**
     * @param name
     *            name of the class file
     * @param file
     *            a zip file
     * @return a byte array with bits from the specified class file in the
     *         specified zip file
     */
    private byte[] loadClassFromZip(String name, File file) {
        try {
            if (name == null || name.length() == 0) {
                throw new IllegalArgumentException("No name specified");
            }

            if (file == null) {
                throw new IllegalArgumentException("No zip file specified");
            }

            ZipFile zip = null;

            // Lookup and insertion share one lock so two threads do not each open the same
            // archive.
            synchronized (this) {
                zip = (ZipFile) this.resources.get(file);

                if (zip == null) {
                    zip = new ZipFile(file);
                }

                this.resources.put(file, zip);
            }

            ZipEntry entry = zip.getEntry(name);

            if (entry == null) {
                return null;
            }

            return loadClassFromZipEntry(zip, entry);
        } catch (Exception ex) {
            // null is returned, handled by caller
            return null;
        }
    }

    /**
     * @param name
     *            name of the class file
     * @param file
     *            a jar file
     * @return a byte array with bits from the specified class file in the
     *         specified jar file
     */
    private byte[] loadClassFromJar(String name, File file) {
        try {
            if (name == null || name.length() == 0) {
                throw new IllegalArgumentException("No name specified");
            }

            if (file == null) {
                throw new IllegalArgumentException("No jar file specified");
            }

            JarFile jar = null;

            synchronized (this) {
                jar = (JarFile) this.resources.get(file);

                if (jar == null) {
                    jar = new JarFile(file);
                }

                this.resources.put(file, jar);
            }

            JarEntry jarEntry = jar.getJarEntry(name);

            if (jarEntry == null) {
                return null;
            }

            return loadClassFromZipEntry(jar, jarEntry);
        } catch (Exception ex) {
            // null is returned, handled by caller
            return null;
        }
    }

    /**
     * @param zip
     *            a zip file
     * @param entry
     *            a zip entry containing class file
     * @return a byte array with bits from the specified class file in the
     *         specified jar file
     */
    private byte[] loadClassFromZipEntry(ZipFile zip, ZipEntry entry) {
        try {
            if (entry == null) {
                return null;
            }

            // The entry size may be unknown (-1); the read loop then reads nothing and an empty
            // array is returned.
            return loadClassFromInputStream(
                    new BufferedInputStream(zip.getInputStream(entry)),
                    (int) entry.getSize());
        } catch (Exception ex) {
            // null is returned, handled by caller
            return null;
        }
    }

    /**
     * @param is
     *            an input stream to load from
     * @param length
     *            input stream length
     * @return a byte array with bits from the specified input stream
     */
    private byte[] loadClassFromInputStream(InputStream is, int length) {
        try {
            // A negative length makes this constructor throw, which the catch turns into null.
            ByteArrayOutputStream os = new ByteArrayOutputStream(length);
            byte[] buf = new byte[1024];

            int count;

            // Reading stops at the declared length or at end of stream, whichever comes first, so
            // a short file gives fewer bytes than its length.
            while (length > 0) {
                count = is.read(buf, 0, Math.min(buf.length, length));
                if (count == -1) {
                    break;
                }

                os.write(buf, 0, count);

                length -= count;
            }

            is.close();
            os.close();

            return os.toByteArray();
        } catch (Exception ex) {
            // null is returned, handled by caller
            return null;
        }
    }

    /**
     * @param className
     *            a class name
     * @return a filename corresponding to the specified class name by replacing
     *         the '.' with the platform file separator
     */
    private static String classNameToFileName(String className) {
        return className.replace('.', fileSeparator) + ".class";
    }

    /**
     * @param args
     *            array of command line arguments<NL>
     *            0: classpath, a string containing a list of directories and/or
     *            zip/jar files<NL>
     *            1: application package(s), a string containing comma-separated
     *            list of application packages<NL>
     *            2: classname, a string specifying the name of a class to load
     *            example:<NL> java
     *            com.telnorix.util.PathClassLoader test.zip test
     *            test.LoadTest
     */
    public static void main(String[] args) {
        if (args.length != 3) {
            System.err.println("Usage: java "
                    + PathClassLoader.class.getName()
                    + " classpath app-packages classname");
            // Wrong argument counts print usage and exit with status 0.
            System.exit(0);
        }

        try {
            // The second argument is split on commas only, giving the application package
            // prefixes.
            PathClassLoader loader = new PathClassLoader(args[0], StringHelper
                    .split(args[1], ","));

            Class clazz = loader.loadClass(args[2]);

            System.out.println("Loaded " + clazz.getName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
