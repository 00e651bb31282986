// Stand-in for the Nordic nRF Mesh library (no.nordicsemi.android.mesh, not served here): only the members this
// project calls, written from those calls.
package no.nordicsemi.android.mesh.utils;

public enum AuthenticationOOBMethods {
    NO_OOB_AUTHENTICATION, STATIC_OOB_AUTHENTICATION, OUTPUT_OOB_AUTHENTICATION, INPUT_OOB_AUTHENTICATION
}
