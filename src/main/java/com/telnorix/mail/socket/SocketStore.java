/*
 * Listens on the URL's port and turns each incoming TCP connection into one raw message. A Reader
 * thread per connection reads until end of stream, closes the socket and pushes the bytes onto a
 * shared stack. Consumers poll with hasData and getData or block in waitForData, all synchronized
 * on the store, and the single folder from getDefaultFolder drains the stack into messages.
 * Connecting needs no credentials, and close stops the accept loop and closes the listening
 * socket.
 */
package com.telnorix.mail.socket;

import com.telnorix.tools.tpool.ThreadPool;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Stack;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;

public class SocketStore extends Store implements Runnable {
    /**
     * The whole stream up to end of input becomes a single message, so a sender must close or
     * half-close its side before the data is delivered.
     */
    public static class Reader extends Thread {
        private Socket socket;
        private final SocketStore store;

        public Reader(SocketStore store, Socket socket) {
            this.store = store;
            this.socket = socket;
        }

        public void run() {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream(8192);
                BufferedInputStream bis = new BufferedInputStream(
                        socket.getInputStream());
                int b;
                while ((b = bis.read()) != -1) {
                    bos.write(b);
                }
                byte[] arr = bos.toByteArray();
                bis.close();
                bos.close();
                System.out.println("Closing connection from "
                        + socket.getInetAddress() + ":" + socket.getPort()
                        + " after reading " + arr.length + " bytes message");
                socket.close();
                // Data is published only after the full read and the socket close; a failure
                // anywhere is printed and nothing is added.
                store.addData(arr);

            } catch (Exception e) {
                e.printStackTrace(System.out);
                System.out.println("SocketStore failed to read: " + e);
            }
        }
    }

    public SocketStore(Session session, URLName urlName) {
        super(session, urlName);
        // the port number to listen on
        this._port = urlName.getPort();
        String maxLines = session.getProperty("mailicep.socket.fetchsize");
        if (maxLines != null) {
            try {
                // The property sets fetchsize with a floor of 8192, e.g. "4096" yields 8192 and
                // "20000" yields 20000; an unparsable value leaves the default.
                fetchsize = Math.max(Integer.parseInt(maxLines), 8192);
            } catch (NumberFormatException e) {
            }
        }
        // The stack must exist before the store is passed to the thread pool, because Readers
        // started by the accept loop push onto it.
        this._data = new Stack();
        ThreadPool.getDefaultThreadPool().allocateThread(this);
    }

    public void run() {
        try {
            _serverSocket = new ServerSocket(_port);
            // Accept errors are logged and the loop continues. It ends only when _shutdown is seen
            // after an accept returns or fails, such as when close closes the server socket.
            while (!_shutdown) {
                try {
                    Socket socket = _serverSocket.accept();
                    System.out.println("Received connection from "
                            + socket.getInetAddress() + ":" + socket.getPort());
                    new Reader(this, socket).start();

                } catch (Exception e) {
                    e.printStackTrace(System.out);
                    System.out.println("SocketStore accept failed: " + e);
                }
            }
            if (_serverSocket != null)
                _serverSocket.close();

        } catch (Exception e) {
            e.printStackTrace(System.out);
            System.out.println("SocketStore failed: " + e);
        }
    }

    protected boolean protocolConnect(String host, int port, String user,
            String password) throws MessagingException {
        return true;
    }

    public synchronized Folder getDefaultFolder() throws MessagingException {
        if (this._folder == null)
            this._folder = new SocketFolder(this);
        return this._folder;
    }

    public Folder getFolder(String name) throws MessagingException {
        return getDefaultFolder();
    }

    public Folder getFolder(URLName name) throws MessagingException {
        return getDefaultFolder();
    }

    public int getPort() {
        return _port;
    }

    public synchronized void addData(byte[] data) {
        // Wakes threads blocked in waitForData.
        this._data.push(data);
        notifyAll();
    }

    public synchronized byte[] getData() {
        // Stack order means the most recently received message is returned first; returns null
        // when empty.
        if (this._data.size() > 0)
            return (byte[]) this._data.pop();
        return null;
    }

    public synchronized byte[] waitForData() {
        // Loops because notifyAll may wake several waiters for one item; interrupts are ignored
        // and waiting resumes.
        while (this._data.size() == 0) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        return (byte[]) this._data.pop();
    }

    public synchronized boolean hasData() {
        return this._data != null && this._data.size() > 0;
    }

    // stop the accept loop and release the listening socket
    public void close() throws MessagingException {
        // Closing the server socket makes a blocked accept fail, so the loop rechecks the flag and
        // exits. Calling shutdown alone sets the flag but leaves accept blocked until the next
        // connection.
        this._shutdown = true;
        try {
            if (_serverSocket != null)
                _serverSocket.close();
        } catch (Exception e) {
        }
        super.close();
    }

    public void shutdown() {
        this._shutdown = true;
    }

    private static int fetchsize = 8192;
    private int _port;
    private Folder _folder;
    private ServerSocket _serverSocket;
    private Stack _data;
    private boolean _shutdown;
}
