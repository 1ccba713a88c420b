/*
 * Stand-in for the vendor device SDK's background helper thread (not served by any registry),
 * which the app starts once after the first login screen and disables when it exits. The SDK's
 * own background work has nothing to do against the stand-ins, so the thread only idles while
 * it is enabled and ends once disabled.
 */
package com.Player.Core;

public class UtilHelper extends Thread {

    private boolean enabled = true;

    public UtilHelper() {
        super("UtilHelper");
        setDaemon(true);
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyAll();
    }

    @Override
    public void run() {
        synchronized (this) {
            while (enabled) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
