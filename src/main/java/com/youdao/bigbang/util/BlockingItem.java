package com.youdao.bigbang.util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * this will return the item immediately or wait for it to become available.
 * 
 * Condition 的使用方式比较类似于
 * Object中的wait()，notify()和notifyAll()方法。通过它可以实现等待/通知模式
 */

public class  BlockingItem<T> {  
    /**
     * Single-slot holder. put overwrites an unread item, so only the latest value survives. A null
     * slot means empty.
     */
    private volatile T item;  
    final Lock lock = new ReentrantLock(); 
    final Condition notEmpty = lock.newCondition();  

    /** 
     * @param x the item 
     */  
    public void put(T x) {  
        lock.lock();  
        try {
            item = x;
            // Putting null empties the slot without waking any waiter.
            if (x != null) {
                notEmpty.signal();  
            }
        } finally {
            lock.unlock();  
        }
    }  

    /**
     * @throws InterruptedException
     * @return item
     */  
    public T take() throws InterruptedException {  
        lock.lock();  
        try {
            // The loop re-checks after each wake, because of spurious wakeups or another taker
            // having emptied the slot first.
            while (item == null) {
                notEmpty.await();
            } 
          
            T value = item;  
            item = null;  
            return value;
        } finally {
            lock.unlock();  
        }  
    }  

    /**
     * Returns null if the slot stays empty. Each signal restarts a full waitTime wait, so the
     * total wait can exceed waitTime.
     */
    public T tryTake(long waitTime) throws InterruptedException {  
        lock.lock();    
        try {
            T value = null;  
            // keep waiting while signalled; give up with null once a wait times out
            do {
                if (item != null) {
                    value = item;  
                    item = null;
                    return value;
                }
            } while (notEmpty.await(waitTime, TimeUnit.MILLISECONDS));
            return value;  
        } finally {
            lock.unlock();  
        }  
    }  

    /**
     * Reads without the lock and leaves the item in place. The volatile field makes the latest put
     * visible.
     */
    public T peek() {
        return item;
    } 
}
