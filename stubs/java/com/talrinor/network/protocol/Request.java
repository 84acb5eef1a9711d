// Stand-in for the talrinor "network" library's built request (com.talrinor.network.protocol.Request):
// the address and the JSON body that are posted.
package com.talrinor.network.protocol;

public class Request {
    public final String url;
    public final String body;

    public Request(String url, String body) {
        this.url = url;
        this.body = body;
    }
}
