/*
 * Keeps pending PackageInstaller tasks in a LinkedList; getTask and getRunningTask hand out
 * position 0. Callers append with addTask or put a task first with addTaskReverse, then drop tasks
 * by identity, by the task's own index, or all at once. Both add methods ignore null, so elements
 * read back are non-null unless moveTaskToHead stored one.
 */
package com.calterio.voiceguide.service.install;

import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Queue of installers whose head (index 0) is the next task, as returned by getTask. Add, remove,
 * move and get calls lock on this instance.
 */
public class PackInstallerQueue {
    public final static int TASK_NONE = 0;        
    public final static int TASK_REMOVE = 1;      
    public final static int TASK_RUNNING = 2;   
    
    
    private List<PackageInstaller> mTaskQueue;
    
    
    public PackInstallerQueue() {
        mTaskQueue = new LinkedList<PackageInstaller>();
    }
    
    
    public synchronized void addTaskReverse(PackageInstaller task) {
        if (task != null) {
            mTaskQueue.add(0, task);
        }
    }
    
   
    public synchronized void addTask(PackageInstaller task) {
        if (task != null) {
            mTaskQueue.add(task);
        }
    }
    
   
    public List<PackageInstaller> getTaskQueque() {
        return mTaskQueue;
    }
    
    
    /**
     * Overwrites position 0 instead of inserting, so [A, B] with C becomes [C, B] and A leaves the
     * queue. On an empty queue set throws, which is caught and reported as false.
     */
    public synchronized boolean moveTaskToHead(PackageInstaller task) {
        boolean isSuccess = false;
        
        try {
            mTaskQueue.set(0, task);
            isSuccess = true;
        } catch (Exception e) {
            isSuccess = false;
        }
        
        return isSuccess;
    }
    
 
    public synchronized void removeTask(PackageInstaller task) {
        if (task != null) {
            mTaskQueue.remove(task);
        }
    }
    
   
    /**
     * Matches on getIndex(), not list position, and removes every task that carries that index;
     * removal goes through the iterator so the walk stays valid. Negative values return at once,
     * which also spares tasks still holding the unset index -1.
     */
    public synchronized void removeTaskByIndex(int index) {
        if (index < 0) {
            return;
        }
        int count = mTaskQueue.size();
        
        if (count > 0) {
            ListIterator<PackageInstaller> iterator = mTaskQueue.listIterator(count);
            
            while (iterator.hasPrevious()) {
                PackageInstaller previous = iterator.previous();
                
                if (index == previous.getIndex()) {
                    iterator.remove();
                }
            }
        }
    }
    
  
    public synchronized void removeAllTask() {
        int count = mTaskQueue.size();
        
        if (count > 0) {
            ListIterator<PackageInstaller> iterator = mTaskQueue.listIterator(count);
            
            while (iterator.hasPrevious()) {
                iterator.previous();
                
                iterator.remove();
            }
        }
    }
    
    public synchronized PackageInstaller getTask() {
        int count = mTaskQueue.size();
        
        if (count > 0) {
            return mTaskQueue.get(0);
        } else {
            return null;
        }
    }
    
    /**
     * Only checks that url is non-empty and never compares it with a task. Any non-empty value
     * returns the head, and a null or empty one returns null even when tasks are queued.
     */
    public synchronized PackageInstaller getRunningTask(String url) {
        if (!TextUtils.isEmpty(url)) {
            PackageInstaller task = getTask();
            
            if (task != null) {
                return task;
            }
        }
        
        return null;
    }
}
