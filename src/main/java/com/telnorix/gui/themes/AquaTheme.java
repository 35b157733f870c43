/*
 * Gives the Metal look and feel a palette of its own by overriding the six primary and secondary
 * colour getters of DefaultMetalTheme, which Metal reads when this theme is current; black, white
 * and fonts stay the defaults.
 */
package com.telnorix.gui.themes;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Metal theme in sea blues and greens.
 */
public class AquaTheme extends DefaultMetalTheme {
    /**
     * Colours are built once from red, green and blue parts of 0 to 255 and shared by all
     * instances, so each getter returns the same object.
     */
    private static final ColorUIResource PRIMARY1 = new ColorUIResource(0x3a, 0x6e, 0x8c);
    private static final ColorUIResource PRIMARY2 = new ColorUIResource(0x6f, 0xa8, 0xc4);
    private static final ColorUIResource PRIMARY3 = new ColorUIResource(0xb4, 0xdc, 0xe8);
    private static final ColorUIResource SECONDARY1 = new ColorUIResource(0x5e, 0x7e, 0x86);
    private static final ColorUIResource SECONDARY2 = new ColorUIResource(0x9c, 0xb8, 0xbe);
    private static final ColorUIResource SECONDARY3 = new ColorUIResource(0xd8, 0xe8, 0xea);

    public String getName() {
        return "Aqua";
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
