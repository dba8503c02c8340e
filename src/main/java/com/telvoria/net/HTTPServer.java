/*
 * Runs a small socket server: startServer binds a ServerSocket and starts a thread that runs
 * checkListen, whose listen loop wraps every accepted socket in an HTTPRequestSession through
 * startNewRequest. Sessions report back through the IHTTPServer callbacks, which drop them from
 * the session list or stop other sessions with the same session id. Login guids are cached with a
 * timestamp and expire after ten minutes without a successful check. stopServer stops the
 * sessions, closes the socket and waits for the listening thread to end. The session list, the
 * login cache and the socket and thread fields are changed under the lock on this server.
 */
package com.telvoria.net;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HTTPServer implements HTTPRequestSession.IHTTPServer {

    private Thread serverThread;
    protected File rootDirectory;

    private int port;
    private ServerSocket serversocket;

    private int orderBy;

    public HTTPServer(int port, File rootDirectory) {
        this.rootDirectory = rootDirectory;
        this.port = port;
    }

    /**
     * Stops every registered session and empties the list; stopServer calls this while already
     * holding the same lock, which Java allows.
     */
    private void clearSessions() {
        if (sessions.size() == 0) {
            return;
        }

        synchronized (this) {
            for (HTTPRequestSession requestSession : sessions) {
                requestSession.stop();
            }
            sessions.clear();
        }
    }

    @Override
    public void addLoginGuid(String loginGuid) {
        // Null or empty guids are ignored, so isLoginedGuid can never accept them.
        if (loginGuid == null || loginGuid.length() == 0) {
            return;
        }

        synchronized (this) {
            passwordLoginedItems.put(loginGuid, new Date());
        }
    }

    /**
     * Runs on the server thread. Any exception from listen is swallowed, including the one accept
     * throws after stopServer closes the socket, so the thread simply ends.
     */
    protected void checkListen() {
        try {
            if (serversocket.isBound())
                listen();
        } catch (IOException ex) {
        } catch (Exception ex) {
        }
    }

    @Override
    public int getOrderBy() {
        return orderBy;
    }

    /**
     * stopServer(false) refuses to stop while this is true.
     */
    public boolean isActive() {
        return sessions.size() > 0;
    }

    /**
     * 如果guid是登陆过的则在列表中, 没有登陆过或者过期登陆信息都会返回false
     *
     * @param checkGuid 需要判断的guid标识符
     */
    @Override
    public boolean isLoginedGuid(String checkGuid) {
        if (checkGuid == null || checkGuid.length() == 0) {
            return false;
        }

        synchronized (this) {
            Date logintime = passwordLoginedItems.get(checkGuid);
            if (logintime == null) {
                return false;
            }

            Date today = new Date();
            // 10 * 60 * 1000 = 600000 ms. Stored at t, a check at t+599 s passes and restarts the
            // window; a check at t+601 s fails and removes the entry.
            boolean result = today.getTime() - logintime.getTime() <= 10 * 60 * 1000;
            if (!result) {
                passwordLoginedItems.remove(checkGuid);
                return false;
            }

            //刷新登陆时间, 延长有效期
            passwordLoginedItems.put(checkGuid, new Date());

            return true;
        }
    }

    public boolean isRunning() {
        return serversocket != null && !serversocket.isClosed();
    }

    /**
     * Never returns normally; it leaves only when accept or startNewRequest throws.
     */
    protected void listen() throws IOException {
        while (true) {
            startNewRequest(serversocket.accept());
        }
    }

    @Override
    public void onCancelSession(HTTPRequestSession session) {
        synchronized (this) {
            // Stops every other session that has the caller's session id; the caller itself is
            // skipped by the equals check.
            for (int i = sessions.size() - 1; i >= 0; i--) {
                HTTPRequestSession otherSession = sessions.get(i);
                if (otherSession.equals(session)) {
                    continue;
                }

                if (session.getSessionId().equals(otherSession.getSessionId())) {
                    otherSession.stop();
                }
            }
        }
    }

    @Override
    public void onRemoveCurrentSession(HTTPRequestSession session) {
        synchronized (this) {
            sessions.remove(session);
            if (sessions.size() == 0) {
                Log.v(this.getClass().getName(), "onRemoveCurrentSession 0");
            }
        }
    }

    public void setOrderBy(int orderBy) {
        this.orderBy = orderBy;
    }

    public void setRootDirectory(File root) {
        this.rootDirectory = root;
    }

    /**
     * Creating and registering the session under the lock keeps it from being added while
     * stopServer is clearing the list.
     */
    protected void startNewRequest(Socket socket) {
        synchronized (this) {
            HTTPRequestSession session = new HTTPRequestSession(socket,
                    rootDirectory, this);

            sessions.add(session);
        }
    }

    public void startServer() {
        // This unlocked check is repeated under the lock, so two concurrent calls cannot open two
        // sockets.
        if (isRunning()) {
            return;
        }

        synchronized (this) {
            try {
                if (isRunning()) {
                    return;
                }

                // Binds at once; a failure such as a busy port is swallowed, leaving serversocket
                // null and isRunning false.
                serversocket = new ServerSocket(port);

                serverThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        checkListen();
                    }
                });
                serverThread.start();
            } catch (Exception ex) {
            }
        }
    }

    public boolean stopServer() {
        return stopServer(false);
    }

    /**
     * Without force, returns false and changes nothing while sessions exist. Otherwise it returns
     * true even if a step threw.
     */
    public boolean stopServer(boolean force) {
        synchronized (this) {
            try {
                if (!force && isActive()) {
                    return false;
                }

                clearSessions();

                if (serversocket != null) {
                    if (!serversocket.isClosed()) {
                        // Closing the socket makes the blocked accept throw, which lets the wait
                        // below end.
                        serversocket.close();
                    }

                    serversocket = null;
                }

                if (serverThread != null) {
                    // Waits until the listening thread has exited before clearing it. wait() gives
                    // up the lock meanwhile, which that thread may need in startNewRequest.
                    while (serverThread.isAlive()) {
                        wait(100);
                    }
                    serverThread = null;
                }
            } catch (Exception e) {
            }
            return true;
        }
    }

    // 密码验证登陆的项目guid及其登陆的时间缓存
    private Map<String, Date> passwordLoginedItems = new HashMap<String, Date>();

    /**
     * Holds each session from startNewRequest until onRemoveCurrentSession or clearSessions drops
     * it.
     */
    private ArrayList<HTTPRequestSession> sessions = new ArrayList<HTTPRequestSession>();
}
