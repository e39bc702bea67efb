// Replacement written for this project: listener of the TCP client library.
package com.quavebex.netty.client.listener;

public interface NettyClientListener<T> {

    /** A message from the server; called on the main thread. */
    void onMessageResponseClient(T msg, int index);

    /** statusCode is one of NettyTcpClient.STATUS_*; called on the main thread. */
    void onClientStatusConnectChanged(int statusCode, int index);
}
