/*
 * Stack that removes its oldest elements, at index 0, before each push or add. The trim runs only
 * while size exceeds maxSize and before the new element goes in, so size settles at maxSize + 1:
 * with maxSize 1500, adding to 1501 elements removes one and then appends one.
 */
package it.openreply.qmaplibrary.utils.structure;

import java.util.Stack;

public class SizedStack<T> extends Stack<T> {
    private static final long serialVersionUID = -8800692379926412329L;
    private int maxSize;

    public SizedStack(int size) {
        super();
        this.maxSize = size;
    }

    @Override
    public synchronized T push(T item)
    {
        while (this.size() > maxSize) {
            this.remove(0);
        }
        return super.push(item);
    }

    @Override
    public synchronized boolean add(T item) {

        while (this.size() > maxSize) {
            this.remove(0);
        }
        return super.add(item);
    }
}
