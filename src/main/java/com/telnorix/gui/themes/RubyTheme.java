/*
 * Gives the Metal look and feel a red palette by overriding the six primary and secondary colour
 * getters of DefaultMetalTheme, which Metal reads while this theme is current; other colours and
 * fonts are inherited.
 */
package com.telnorix.gui.themes;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Metal theme in reds.
 */
public class RubyTheme extends DefaultMetalTheme {
    /**
     * Within each group the first colour is the darkest and the third the lightest, each built
     * once from red, green and blue parts of 0 to 255.
     */
    private static final ColorUIResource PRIMARY1 = new ColorUIResource(0x7a, 0x1c, 0x24);
    private static final ColorUIResource PRIMARY2 = new ColorUIResource(0xb4, 0x3a, 0x46);
    private static final ColorUIResource PRIMARY3 = new ColorUIResource(0xe8, 0xb0, 0xb6);
    private static final ColorUIResource SECONDARY1 = new ColorUIResource(0x7a, 0x5a, 0x5e);
    private static final ColorUIResource SECONDARY2 = new ColorUIResource(0xb0, 0x98, 0x9c);
    private static final ColorUIResource SECONDARY3 = new ColorUIResource(0xe8, 0xdc, 0xde);

    public String getName() {
        return "Ruby";
    }

    protected ColorUIResource getPrimary1() {
        return PRIMARY1;
    }

    protected ColorUIResource getPrimary2() {
        return PRIMARY2;
    }

    protected ColorUIResource getPrimary3() {
        return PRIMARY3;
    }

    protected ColorUIResource getSecondary1() {
        return SECONDARY1;
    }

    protected ColorUIResource getSecondary2() {
        return SECONDARY2;
    }

    protected ColorUIResource getSecondary3() {
        return SECONDARY3;
    }
}
