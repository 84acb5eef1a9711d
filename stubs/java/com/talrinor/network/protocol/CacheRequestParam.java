// Stand-in for the talrinor "network" library's cacheable request parameter (com.talrinor.network.protocol.CacheRequestParam).
package com.talrinor.network.protocol;

public class CacheRequestParam extends RequestParam {
}
