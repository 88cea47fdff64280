package com.android.bc.remoteConfig.Model;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is a queue of commands
 * It provide base methods of queue, for example, add, remove and so on
 *
 */
public class CommandQueue<T> {
    /**
     * The list is synchronized and every method also locks the queue, so checks like size-then-get
     * see one consistent state.
     */
    private List<T> mCommandList = Collections.synchronizedList(new LinkedList<T>());

    /**
     * add a command into queue
     * @param command <T> The command waited to add
     */
    public synchronized void addCommand(T command) {
        mCommandList.add(command);
    }

    /**
     * remove a command from the queue
     * @param command The command waited to delete
     */
    public synchronized void removeCommand(T command) {
        mCommandList.remove(command);
    }

    /**
     * check if there are still waiting commands in the queue
     * @return Returns whether has other commands in the queue, true when there has
     */
    public synchronized boolean haveNext() {
        return mCommandList.size() > 0;
    }

    /**
     * check the queue is the first command
     * @return Returns whether the queue is a new command
     */
    public synchronized boolean isNeedToStart() {
        // True only when exactly one command is queued, i.e. the one just added to an empty queue,
        // so the caller knows processing must be started.
        return 1 == mCommandList.size();
    }

    /**
     * get the first command in the queue
     * @return The first command in the queue
     */
    public synchronized T next() {
        T command;
        try {
            // next() does not remove the command. On an empty queue, get(0) throws, and null is
            // returned.
            command = mCommandList.get(0);
        } catch(Exception e) {
            e.printStackTrace();
            command = null;
        }
        return command;
    }
}
