// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls.
package no.nordicsemi.android.mesh.transport;

/** An access message: opcode, parameters, and on receipt its source and destination. */
public abstract class MeshMessage {
    private final int opCode;
    protected byte[] parameters;
    private int src, dst;

    protected MeshMessage(int opCode, byte[] parameters) {
        this.opCode = opCode;
        this.parameters = parameters == null ? new byte[0] : parameters;
    }

    public int getOpCode() { return opCode; }
    public byte[] getParameters() { return parameters; }
    public int getSrc() { return src; }
    public int getDst() { return dst; }
    /** Company id for a vendor (3-byte) opcode, or -1. */
    public int getCompanyIdentifier() { return -1; }

    public void setAddresses(int src, int dst) { this.src = src; this.dst = dst; }
}
