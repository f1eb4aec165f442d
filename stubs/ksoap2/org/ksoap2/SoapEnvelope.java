/*
 * Stand-in for the ksoap2 library, which no registry reachable here serves: only what
 * MigrationActivity calls, written from its callers. See README.md.
 */
package org.ksoap2;

/**
 * A SOAP envelope: bodyOut is the request object, bodyIn the first element of the answer's body.
 */
public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    public Object bodyOut;
    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
