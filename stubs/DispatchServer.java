// Stand-in for the dispatch server (TCP 8091) and its upgrade web service (HTTP 8090), on this machine only:
// java stubs/DispatchServer.java <imei,imei,...> <apkVersion> <apkFile> [apkDescription]; console: txt <text> | amr <file>
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class DispatchServer {

	static final List<PrintWriter> phones = new CopyOnWriteArrayList<>();

	public static void main(final String[] args) throws Exception {
		final List<String> imeis = Arrays.asList(args[0].split(","));
		final byte[] apk = Files.readAllBytes(Paths.get(args[2]));
		HttpServer http = HttpServer.create(new InetSocketAddress(8090), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><GetApkUpgradeInfoResponse><nApkVer>"
						+ args[1] + "</nApkVer><strApkUrl>http://" + exchange.getRequestHeaders().getFirst("Host") + "/app.apk</strApkUrl><strApkDesc>"
						+ (args.length > 3 ? escape(args[3]) : "") + "</strApkDesc></GetApkUpgradeInfoResponse></soap:Body></soap:Envelope>").getBytes("UTF-8");
				if (exchange.getRequestMethod().equals("GET")) {
					body = apk;
				}
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		http.start();
		final ServerSocket tcp = new ServerSocket(8091);
		new Thread() {
			@Override
			public void run() {
				while (true) {
					try {
						serve(tcp.accept(), imeis);
					} catch (IOException e) {
						return;
					}
				}
			}
		}.start();
		System.out.println("ready");
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = console.readLine()) != null; ) {
			String[] command = (line + " ").split(" ", 2);
			String msg = command[0].equals("amr") ? Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(command[1].trim()))) : command[1].trim();
			String frame = "<message><id>" + System.currentTimeMillis() + "</id><type>" + command[0] + "</type><msg>" + escape(msg)
					+ "</msg><sender>DispatchServer</sender><author>console</author><time>"
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "</time></message>";
			for (PrintWriter phone : phones) {
				phone.println(frame);
			}
		}
	}

	static void serve(final Socket socket, final List<String> imeis) {
		new Thread() {
			@Override
			public void run() {
				PrintWriter out = null;
				try (Socket s = socket) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					for (String line; (line = in.readLine()) != null; ) {
						System.out.println(line);
						if (out == null) {
							boolean listed = imeis.contains(line.replaceAll("<login><imei>(.*)</imei></login>", "$1"));
							PrintWriter writer = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
							writer.println("<login><result>" + (listed ? 1 : 0) + "</result></login>");
							if (!listed) {
								return;
							}
							phones.add(out = writer);
						}
					}
				} catch (IOException ignored) {
				} finally {
					phones.remove(out);
				}
			}
		}.start();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
