/*
 * Extends Californium's client observe relation so callers can block for, or poll, the latest
 * fresh notification. Both onResponse overloads pass the response to the superclass freshness
 * check. Only when it is fresh do they store it in current and wake threads waiting in
 * waitForResponse under the object monitor. Cancelling an established relation also detaches any
 * previously set notification listener from the endpoint.
 */
package com.dravavia.coap;

import org.eclipse.californium.core.coap.ClientObserveRelation;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.network.Endpoint;
import org.eclipse.californium.core.observe.NotificationListener;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class CoapObserveRelation extends ClientObserveRelation {
    private volatile CoapResponse current = null;
    private volatile NotificationListener notificationListener;

    protected CoapObserveRelation(Request request, Endpoint endpoint, ScheduledThreadPoolExecutor scheduler) {
        super(request, endpoint, scheduler);
    }

    /**
     * Waits at most timeout milliseconds, and only when nothing has arrived yet; per Object.wait,
     * a timeout of 0 waits indefinitely. It may return null on timeout, interruption or spurious
     * wake-up, and it restores the interrupt flag if interrupted.
     */
    public synchronized CoapResponse waitForResponse(long timeout) {
        if (current == null) {
            try {
                wait(timeout);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return current;
    }



    public CoapResponse getCurrent(){
        return current;
    }

    @Override
    protected void setCanceled(boolean established) {
        super.setCanceled(established);
        if (established) {
            if (notificationListener != null) {
                endpoint.removeNotificationListener(notificationListener);
            }
        }
    }

    public void setNotificationListener(NotificationListener notificationListener) {
        this.notificationListener = notificationListener;
    }

    protected boolean onResponse(CoapResponse response) {
        if (response == null) {
            return false;
        }

        // Stale notifications leave current unchanged and return false.
        boolean freshness = super.onResponse(response.advanced());

        if (freshness) {
            // only if the response is fresh, notify those waiting for an update
            synchronized (this) {
                current = response;
                this.notifyAll();
            }
        }
        return freshness;
    }

    @Override
    public boolean onResponse(Response response) {
        if(super.onResponse(response)){
            synchronized (this){
                current=new CoapResponse(response);
                notifyAll();
                return true;
            }
        }
        return false;
    }

}
