package com.telnorix.gui;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows directories and the files with one of the added extensions. The
 * extension "*" lets every file through.
 */
public class ExtFileFilter extends FileFilter {
    private ArrayList extensions = new ArrayList();

    /** Adds an extension, without its dot (e.g. "txt"); case does not matter. */
    public void addExtension(String extension) {
        // Stored lower-case so accept can compare it with the file's lower-cased extension.
        extensions.add(extension.toLowerCase());
    }

    public boolean accept(File f) {
        // Directories always pass, so the user can still move through them.
        if (f.isDirectory() || extensions.contains("*")) {
            return true;
        }
        String name = f.getName();
        // The last dot decides: "a.tar.gz" is tested as "gz". A name without a dot is rejected,
        // and a name ending in a dot is tested as the empty extension.
        int dot = name.lastIndexOf('.');
        return dot != -1
                && extensions.contains(name.substring(dot + 1).toLowerCase());
    }

    /** @return the patterns of the extensions, e.g. "*.xml, *.txt" */
    public String getDescription() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < extensions.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append("*.").append(extensions.get(i));
        }
        return sb.toString();
    }
}
