// Stand-in for the talrinor "network" library's request parameter base (com.talrinor.network.protocol.RequestParam).
// Subclasses hold the request's fields; the object is sent as JSON.
package com.talrinor.network.protocol;

public class RequestParam {
    /** Hook run before the request is sent; a subclass may encrypt its fields in place. */
    public void encrypt() {
    }
}
