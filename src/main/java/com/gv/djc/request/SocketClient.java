/*
 * Keeps one shared non-blocking TCP connection. connect stores host and port and starts a
 * ConnectTask thread. That thread opens the channel, sets socket options, registers a read
 * selector and starts a ReadTask thread running receiveLoop. receiveLoop collects each readable
 * burst into a byte stream and passes it to the DataListener, or prints it when no listener is
 * set. The volatile connected flag, taken from openSelector's result, gates send and the receive
 * loop. close clears the flag, resets host and port, and closes the selector and channel.
 * Connecting is asynchronous, so send returns false until the connect thread has finished.
 */
package com.gv.djc.request;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class SocketClient {
    public static final int TIMEOUT_MS = 10000;
    public static final String CHARSET = "utf-8";
    public static final int BUFFER_SIZE = 1024;

    private SocketChannel channel;
    private Selector selector;
    private DataListener listener;
    private volatile boolean connected = false;
    private String host;
    private int port;
    /**
     * Created lazily by the synchronized getInstance, so all callers share one channel, selector
     * and listener.
     */
    private static SocketClient instance;

    private SocketClient() {
    }

    public synchronized static SocketClient getInstance() {
        if (instance == null) {
            instance = new SocketClient();
        }
        return instance;
    }

    public void connect(String host, int port, DataListener ldn) {
        this.host = host;
        this.port = port;

        setListener(ldn);
        startConnectTask();
    }

    public void setListener(DataListener ldn) {
        this.listener = ldn;
    }

    public void connect(String host, int port) {
        connect(host, port, null);
    }

    private void startConnectTask() {
        new Thread(new ConnectTask()).start();
    }

    public boolean send(String data) {
        boolean ok = false;

        try {
            ok = send(data.getBytes(CHARSET));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ok;
    }

    /**
     * Writes until the buffer is drained. It returns true only if at least one byte went out, so
     * an empty array returns false even when connected.
     */
    public boolean send(byte[] data) {
        boolean ok = false;

        if (connected) {
            try {
                ByteBuffer b = ByteBuffer.wrap(data);
                int nr = 0;
                while (b.hasRemaining()) {
                    nr += channel.write(b);
                }
                if (nr > 0) {
                    ok = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ok;
    }

    public Selector getSelector() {
        return selector;
    }

    /**
     * The flag is checked first, so the channel is never read before a connection exists.
     */
    public boolean isConnected() {
        if (!connected) {
            return false;
        }
        return channel.isConnected();
    }

    /**
     * Passing false keeps the listener, so a later reconnect delivers data to the same receiver.
     */
    public void close(boolean clearListener) {
        connected = false;
        host = null;
        port = 0;

        if (clearListener) {
            setListener(null);
        }
        try {
            if (selector != null) {
                selector.close();
            }
            if (channel != null) {
                channel.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * close wipes host and port, so they are saved first and restored before the new connect
     * thread reads them.
     */
    public void reconnect() {
        String h = host;
        int p = port;
        close(false);
        host = h;
        port = p;
        startConnectTask();
    }

    /**
     * Sends one urgent byte with value 255 over the socket; returns false when not connected or
     * when the send throws.
     */
    public boolean sendUrgentByte() {
        if (isConnected()) {
            try {
                channel.socket().sendUrgentData(255);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns true only when a selector opened and the channel registered with it for reads; the
     * result becomes the connected flag.
     */
    private synchronized boolean openSelector() {
        boolean ok = true;

        try {
            selector = Selector.open();
            if (selector != null) {
                channel.register(selector, SelectionKey.OP_READ);
                return ok;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs on the read thread until connected turns false. Once the channel reports it is
     * disconnected, the loop only sleeps in 100 ms steps until close clears the flag.
     */
    public void receiveLoop() {
        boolean loop = true;
        if (selector == null) {
            return;
        }
        while (connected) {
            if (!isConnected()) {
                loop = false;
            }
            if (!loop) {
                //sleep 100ms
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }
            try {
                while (connected && loop && selector.select() > 0) {
                    //遍历每个有可用IO操作Channel对应的SelectionKey
                    for (SelectionKey sk : selector.selectedKeys()) {
                        if (sk.isReadable()) {
                            //使用NIO读取channel中的数据
                            SocketChannel sc = (SocketChannel) sk.channel();
                            ByteBuffer buffer = ByteBuffer.allocate(1024);
                            int len;

                            ByteArrayOutputStream bo = new ByteArrayOutputStream();
                            int lens = 0;
                            // Non-blocking reads drain whatever is available in 1024-byte chunks.
                            // For example, 2500 waiting bytes arrive as reads of 1024, 1024 and
                            // 452 and reach the listener as one 2500-byte stream.
                            while ((len = sc.read(buffer)) > 0) {
                                buffer.flip();
                                byte[] r = new byte[len];
                                lens = lens + len;
                                buffer.get(r);
                                bo.write(r);
                                buffer.clear();
                            }

                            if (lens > 0) {
                                if (listener != null) {
                                    listener.onData(bo);
                                } else {
                                    String res = new String(bo.toString(SocketClient.CHARSET));
                                    System.out.println("rev:" + res);
                                }
                            }
                            // A negative read means the peer closed the stream, so the connection
                            // is closed with the listener kept and the loop returns.
                            if (len < 0) {
                                close(false);
                                return;
                            }
                            //为下一次读取作准备
                            sk.interestOps(SelectionKey.OP_READ);
                        }
                        //删除正在处理的SelectionKey
                        selector.selectedKeys().remove(sk);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class ConnectTask implements Runnable {
        @Override
        public void run() {
            try {
                // Uses the host and port fields as they stand when this thread runs.
                InetSocketAddress serverAddr = new InetSocketAddress(host, port);
                channel = SocketChannel.open(serverAddr);
                if (channel != null) {
                    //setting
                    channel.socket().setTcpNoDelay(false);
                    channel.socket().setKeepAlive(true);
                    channel.socket().setSoTimeout(TIMEOUT_MS);
                    // A channel must be in non-blocking mode before it can register with a
                    // selector, which is why this comes before openSelector.
                    channel.configureBlocking(false);
                    connected = openSelector();
                    new Thread(new ReadTask()).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Any failed connect closes everything and also drops the listener.
                if (!connected) {
                    close(true);
                }
            }
        }
    }

    private class ReadTask implements Runnable {

        @Override
        public void run() {
            receiveLoop();
        }
    }

    public static interface DataListener {
        //read event
        void onData(ByteArrayOutputStream bo);
    }
}
