/*
 * add drops the oldest item once size reaches capacity, so with capacity 3, adding a, b, c, d
 * leaves b, c, d; both methods lock the instance.
 */
package com.selmero.reader.util;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 定长先进先出队列：满了以后加入新元素会挤掉最早的元素（用于记录已曝光的书籍 id）
 */
public class FixedLengthFIFOUsingDeque<T> {

    private final int capacity;
    private final Deque<T> deque;

    public FixedLengthFIFOUsingDeque(int capacity) {
        this.capacity = capacity;
        this.deque = new ArrayDeque<>(capacity);
    }

    public synchronized void add(T item) {
        if (deque.size() >= capacity) {
            deque.pollFirst();
        }
        deque.addLast(item);
    }

    public synchronized int size() {
        return deque.size();
    }
}
