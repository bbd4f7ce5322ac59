// Stand-in for the game's global score server (a game's server, not rebuilt): a Java SE
// program on this machine's loopback that keeps the scores in memory.
//   GET <path>                               the list, best first, a line each
//   GET <path>?name=..&country=..&score=..   stores one entry and answers its rank
// Start: java -cp target/classes ScoreServer [port]   (port 8080 unless given; path /scores)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public final class ScoreServer implements HttpHandler {
	final List<String> lines=new ArrayList<String>();
	final List<Integer> scores=new ArrayList<Integer>();

	public static HttpServer start(int port) throws IOException {
		HttpServer server=HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),port),0);
		server.createContext("/scores",new ScoreServer());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server=start(args.length>0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("score server on http://localhost:"+server.getAddress().getPort()+"/scores");
	}

	public void handle(HttpExchange exchange) throws IOException {
		String query=exchange.getRequestURI().getRawQuery();
		StringBuilder answer=new StringBuilder();
		synchronized (this) {
			if (query==null) {
				for (String line : lines)
					answer.append(line).append('\n');
			} else {
				String name="",country="";
				int score=0;
				for (String pair : query.split("&")) {
					String[] parts=pair.split("=",2);
					String value=parts.length>1 ? URLDecoder.decode(parts[1],"UTF-8") : "";
					if (parts[0].equals("name"))
						name=value;
					else if (parts[0].equals("country"))
						country=value;
					else if (parts[0].equals("score"))
						score=Integer.parseInt(value);
				}
				int rank=0;
				while (rank<scores.size() && scores.get(rank)>=score)
					rank++;
				scores.add(rank,score);
				lines.add(rank,name+" "+country+" "+score);
				answer.append(rank+1);
			}
		}
		byte[] body=answer.toString().getBytes("UTF-8");
		exchange.sendResponseHeaders(200,body.length);
		OutputStream out=exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
