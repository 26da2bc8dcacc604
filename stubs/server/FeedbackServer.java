package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the feedback server on port 51700 of loopback. Each exchange opens with App's
 * handshake (package, version code, request type); request type 2 then sends 1, the command,
 * and for command 1076 the feedback text and the sender, which the server keeps and answers
 * with 21.
 */
public class FeedbackServer {
    public static final int PORT = 51700;
    public static final int OK = 21;
    /** Each message received, as "sender: text". */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    private final ServerSocket socket;

    public FeedbackServer() throws IOException {
        socket = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket s = socket.accept()) {
                    serve(new DataInputStream(s.getInputStream()), new DataOutputStream(s.getOutputStream()));
                } catch (IOException e) {
                    // a client that hangs up, or the server stopping
                }
            }
        }, "feedback-server");
        accept.setDaemon(true);
        accept.start();
    }

    private void serve(DataInputStream in, DataOutputStream out) throws IOException {
        in.readUTF();
        in.readInt();
        int requestType = in.readInt();
        if (requestType == 2 && in.readInt() == 1 && in.readInt() == 1076) {
            String text = in.readUTF();
            String sender = in.readUTF();
            messages.add(sender + ": " + text);
            out.writeInt(OK);
            out.flush();
        }
    }

    public void stop() throws IOException {
        socket.close();
    }
}
