/*
 * Stand-in for the Linetest results server, which can't be had here; it is not the real server.
 * It listens on port 80 for the reports that the program POSTs to http://linetest.example/app/...,
 * stores each one as a file in the folder named by its first argument (default: reports), and
 * answers 200.
 *
 * Run: java stubs/ResultsServer.java [folder]
 */

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;

public class ResultsServer {

	public static void main(String[] args) throws IOException {
		Path folder = Paths.get(args.length > 0 ? args[0] : "reports").toAbsolutePath();
		Files.createDirectories(folder);
		AtomicInteger count = new AtomicInteger();

		HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
		server.createContext("/app/", exchange -> {
			if (!exchange.getRequestMethod().equals("POST")) {
				exchange.sendResponseHeaders(405, -1);
			} else {
				byte[] report = exchange.getRequestBody().readAllBytes();
				Path file = folder.resolve("report-" + System.currentTimeMillis() + "-" + count.incrementAndGet() + ".html");
				Files.write(file, report);
				System.out.println("Stored " + file);
				exchange.sendResponseHeaders(200, -1);
			}
			exchange.close();
		});
		server.start();
		System.out.println("Results stand-in on port 80, storing reports in " + folder);
	}

}
