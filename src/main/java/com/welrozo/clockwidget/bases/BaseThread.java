package com.welrozo.clockwidget.bases;

/**
 * A thread that runs runIteration over and over until setCompleted is called. waitFor sleeps
 * between iterations and wakeUp cuts that sleep short.
 */
public abstract class BaseThread extends Thread
{
    private final Object waitLock_ = new Object();

    private volatile boolean completed_ = false;
    /**
     * Kept when no wait is running, so a wake that comes during an iteration ends the next wait.
     */
    private boolean wokenUp_ = false;

    public BaseThread(String name)
    {
        super(name);
    }

    protected abstract void runIteration();

    public void run()
    {
        while (!this.completed_)
            this.runIteration();
    }

    protected void waitFor(long milliseconds)
    {
        // The end is absolute, so the loop can work out what is left after an early return from
        // wait: a 60000 ms wait woken spuriously at 20000 ms waits 40000 more.
        long end = System.currentTimeMillis() + milliseconds;

        synchronized (this.waitLock_)
        {
            try
            {
                // The left > 0 test also keeps wait(0) from running, since that would wait with no
                // time limit.
                for (long left = milliseconds; left > 0 && !this.wokenUp_ && !this.completed_;
                        left = end - System.currentTimeMillis())
                    this.waitLock_.wait(left);
            }
            catch (InterruptedException ex)
            {
                // An interrupt ends the wait as a wake does.
            }

            // Cleared under the lock after every wait, so one wakeUp ends at most one wait.
            this.wokenUp_ = false;
        }
    }

    public void wakeUp()
    {
        synchronized (this.waitLock_)
        {
            this.wokenUp_ = true;
            this.waitLock_.notifyAll();
        }
    }

    public void setCompleted()
    {
        synchronized (this.waitLock_)
        {
            this.completed_ = true;
            this.waitLock_.notifyAll();
        }
    }
}
