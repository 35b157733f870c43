/*
 * Gives the Metal look and feel a green palette by overriding the six primary and secondary colour
 * getters of DefaultMetalTheme; getBlack, getWhite and the fonts keep their default values.
 */
package com.telnorix.gui.themes;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Metal theme in greens.
 */
public class EmeraldTheme extends DefaultMetalTheme {
    /**
     * Each colour is one shared constant of red, green and blue parts from 0 to 255, so every
     * getter call returns the same object.
     */
    private static final ColorUIResource PRIMARY1 = new ColorUIResource(0x2e, 0x6b, 0x3f);
    private static final ColorUIResource PRIMARY2 = new ColorUIResource(0x52, 0xa0, 0x66);
    private static final ColorUIResource PRIMARY3 = new ColorUIResource(0xa8, 0xd8, 0xb2);
    private static final ColorUIResource SECONDARY1 = new ColorUIResource(0x4f, 0x70, 0x56);
    private static final ColorUIResource SECONDARY2 = new ColorUIResource(0x94, 0xb0, 0x99);
    private static final ColorUIResource SECONDARY3 = new ColorUIResource(0xd4, 0xe4, 0xd6);

    /**
     * The name the theme reports through MetalTheme.getName.
     */
    public String getName() {
        return "Emerald";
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
