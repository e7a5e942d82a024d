/*
 * Holds a four-slot int array with first and last indices starting at -1.
 */
package app.buffer;

abstract public class SlidingWindow
{
    private final int[] window = new int[4];
    private int first = -1;
    private int last = -1;
}
