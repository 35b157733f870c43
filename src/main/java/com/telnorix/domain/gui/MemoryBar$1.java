package com.telnorix.domain.gui;

/**
 * Declares an empty package-private class with no fields or methods.
 */
class MemoryBar$1
{

}
