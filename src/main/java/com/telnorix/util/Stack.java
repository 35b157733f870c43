package com.telnorix.util;

/**
 * A last-in, first-out stack; java.util.Stack does all the work.
 */
public class Stack extends java.util.Stack {
}
