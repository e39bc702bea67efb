// Replacement written for this project: the TCP client library, on Netty. One JSON message a line.
package com.quavebex.netty.client;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quavebex.netty.client.listener.NettyClientListener;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

/**
 * Connects in the background and reconnects after a lost or refused connection until disconnect()
 * is called. The listener is read when a message arrives, so it may be set after connect().
 */
public class NettyTcpClient {

    public static final int STATUS_CONNECT_SUCCESS = 1;
    public static final int STATUS_CONNECT_CLOSED = 0;
    public static final int STATUS_CONNECT_ERROR = -1;

    private static final String TAG = "NettyTcpClient";
    private static final long RECONNECT_DELAY_MS = 3000;
    private static final int MAX_FRAME = 1024 * 1024;

    private final String host;
    private final int port;
    private final int index;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile NettyClientListener<String> listener;
    private volatile Channel channel;
    private EventLoopGroup group;
    private volatile boolean wanted;

    public NettyTcpClient(String host, int port, int index) {
        this.host = host;
        this.port = port;
        this.index = index;
    }

    public void setListener(NettyClientListener<String> listener) {
        this.listener = listener;
    }

    public synchronized void connect() {
        if (wanted) {
            return;
        }
        wanted = true;
        group = new NioEventLoopGroup(1);
        doConnect();
    }

    private void doConnect() {
        EventLoopGroup g = group;
        if (!wanted || g == null || g.isShuttingDown()) {
            return;
        }
        Bootstrap bootstrap = new Bootstrap().group(g).channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000)
                .option(ChannelOption.TCP_NODELAY, true)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new LineBasedFrameDecoder(MAX_FRAME),
                                new StringDecoder(StandardCharsets.UTF_8),
                                new StringEncoder(StandardCharsets.UTF_8),
                                new MessageHandler());
                    }
                });
        bootstrap.connect(host, port).addListener(future -> {
            if (future.isSuccess()) {
                Log.d(TAG, "connected to " + host + ":" + port);
            } else {
                Log.d(TAG, "connect failed: " + future.cause());
                notifyStatus(STATUS_CONNECT_ERROR);
                scheduleReconnect(g);
            }
        });
    }

    private void scheduleReconnect(EventLoopGroup g) {
        if (wanted && !g.isShuttingDown()) {
            g.schedule(this::doConnect, RECONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void disconnect() {
        wanted = false;
        Channel ch = channel;
        channel = null;
        if (ch != null) {
            ch.close();
        }
        if (group != null) {
            group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
            group = null;
        }
    }

    public boolean getConnectStatus() {
        Channel ch = channel;
        return ch != null && ch.isActive();
    }

    /** Sends one message; false when there is no connection. */
    public boolean sendMsgToServer(String msg) {
        Channel ch = channel;
        if (ch == null || !ch.isActive()) {
            Log.d(TAG, "not connected, dropped: " + msg);
            return false;
        }
        ch.writeAndFlush(msg + "\n");
        return true;
    }

    private void notifyStatus(int status) {
        mainHandler.post(() -> {
            NettyClientListener<String> l = listener;
            if (l != null) {
                l.onClientStatusConnectChanged(status, index);
            }
        });
    }

    private class MessageHandler extends SimpleChannelInboundHandler<String> {

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            channel = ctx.channel();
            notifyStatus(STATUS_CONNECT_SUCCESS);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            if (channel == ctx.channel()) {
                channel = null;
            }
            notifyStatus(STATUS_CONNECT_CLOSED);
            scheduleReconnect(ctx.channel().eventLoop().parent());
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String msg) {
            mainHandler.post(() -> {
                NettyClientListener<String> l = listener;
                if (l != null) {
                    l.onMessageResponseClient(msg, index);
                }
            });
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            Log.d(TAG, "socket error: " + cause);
            ctx.close();
        }
    }
}
