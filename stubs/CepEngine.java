/*
 * STAND-IN: the CEP engine is a server outside this program. This replacement listens on
 * loopback and prints each event line it receives. Start: java stubs/CepEngine.java [port]
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class CepEngine
{
    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7070;
        try(ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress()))
        {
            System.out.println("CEP engine stand-in listening on " + server.getLocalSocketAddress());
            while(true)
            {
                try(Socket client = server.accept();
                    BufferedReader in = new BufferedReader(
                        new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)))
                {
                    String line;
                    while((line = in.readLine()) != null)
                    {
                        System.out.println(line);
                    }
                }
            }
        }
    }
}
