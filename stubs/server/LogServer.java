// Stand-in for the maker's log and cloud-variable server (applog.example), which is not to be had here.
// Run: java stubs/server/LogServer.java PORT VARIABLES.json
// The app reaches it through the JVM's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=PORT).
//   /web_uploadinfo.php  prints what was uploaded (the query) and answers 1
//   /web_cloudvar.php    answers the JSON object of the variables file
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class LogServer {
	public static void main(String[] args) throws IOException
	{
		String variables = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/web_uploadinfo.php", exchange -> {
			System.out.println("upload: " + exchange.getRequestURI().getRawQuery());
			Answer(exchange, "1");
		});
		server.createContext("/web_cloudvar.php", exchange -> {
			System.out.println("cloudvar: " + exchange.getRequestURI().getRawQuery());
			Answer(exchange, variables);
		});
		server.start();
		System.out.println("LogServer on 127.0.0.1:" + args[0]);
	}

	private static void Answer(HttpExchange exchange, String text) throws IOException
	{
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
