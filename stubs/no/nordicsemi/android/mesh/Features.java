// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls; keys, nodes, groups and addresses are kept in memory.
package no.nordicsemi.android.mesh;

/** Relay, proxy, friend and low-power feature states. */
public class Features {
    public final int friend, lowPower, proxy, relay;

    public Features(int friend, int lowPower, int proxy, int relay) {
        this.friend = friend; this.lowPower = lowPower; this.proxy = proxy; this.relay = relay;
    }
}
