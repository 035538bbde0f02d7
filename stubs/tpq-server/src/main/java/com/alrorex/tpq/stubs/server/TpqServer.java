/*
 * Stand-in für den TPQ-Datenraum-Server (der echte ist nicht zu haben): bedient den Sync-Client über
 * Hessian unter http://localhost:PORT/h/folder mit einem Datenraum aus Ordnern und Dateien der Platte
 * und, mit --update, den Update-Ordner für den Updater unter http://localhost:PORT/update/.
 */
package com.alrorex.tpq.stubs.server;

import com.alrorex.tpq.plugin.folder.webservice.api.ITpqFolderWebservice;
import com.caucho.hessian.server.HessianSkeleton;
import com.dorbevel.tools.javadeploy.deliver.StaticChecksumFileGenerator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TpqServer {

	private static final String AUFRUF = "java -jar tpq-server.jar --port 8090 --data <Ordner> --name <Datenraum-Name>"
			+ " --email <E-Mail> --password <Passwort> [--update <Update-Ordner>]";
	private static final Pattern SITZUNG = Pattern.compile("JSESSIONID=\"?([^\";]+)");

	public static void main(String[] args) throws Exception {
		Map<String, String> optionen = new HashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			optionen.put(args[i], args[i + 1]);
		}
		for (String pflicht : List.of("--port", "--data", "--name", "--email", "--password")) {
			if (!optionen.containsKey(pflicht)) {
				System.err.println("Fehlende Option " + pflicht + "\nAufruf: " + AUFRUF);
				System.exit(1);
			}
		}
		int port = Integer.parseInt(optionen.get("--port"));
		File daten = new File(optionen.get("--data"));
		daten.mkdirs();
		Datenraum datenraum = new Datenraum(daten, optionen.get("--name"), optionen.get("--email"), optionen.get("--password"));
		HessianSkeleton skeleton = new HessianSkeleton(datenraum, ITpqFolderWebservice.class);

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/h/folder", exchange -> hessianAufruf(skeleton, exchange));
		if (optionen.containsKey("--update")) {
			File update = new File(optionen.get("--update")).getAbsoluteFile();
			schreibePruefsummen(update);
			server.createContext("/update/", exchange -> updateDatei(update, exchange));
			System.err.println("Update-Ordner " + update + ": updateUrl http://localhost:" + port + "/update");
		}
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.err.println("TPQ-Server (Stand-in) für Datenraum '" + optionen.get("--name") + "' aus " + daten.getAbsolutePath()
				+ ": Datenraum-URL http://localhost:" + port);
	}

	/**
	 * Ein Hessian-Aufruf in der Sitzung des Cookies JSESSIONID; ohne Cookie beginnt eine neue Sitzung, deren
	 * Cookie die Antwort setzt (TpqHessianProxy schickt es danach mit).
	 */
	private static void hessianAufruf(HessianSkeleton skeleton, HttpExchange exchange) {
		String sitzung = null;
		for (String cookie : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			Matcher m = SITZUNG.matcher(cookie);
			if (m.find()) {
				sitzung = m.group(1);
			}
		}
		if (sitzung == null) {
			sitzung = UUID.randomUUID().toString();
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sitzung + "; Path=/");
		}
		Datenraum.SITZUNG.set(sitzung);
		try (InputStream in = exchange.getRequestBody(); OutputStream out = exchange.getResponseBody()) {
			exchange.getResponseHeaders().set("Content-Type", "x-application/hessian");
			exchange.sendResponseHeaders(200, 0);
			skeleton.invoke(in, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Datenraum.SITZUNG.remove();
			exchange.close();
		}
	}

	/** Schreibt checksum.txt des Update-Ordners neu; sie listet sich selbst nicht. */
	private static void schreibePruefsummen(File update) throws Exception {
		File pruefsummen = new File(update, "checksum.txt");
		Files.deleteIfExists(pruefsummen.toPath());
		File temp = File.createTempFile("checksum", ".txt");
		StaticChecksumFileGenerator.createChecksumFile(update, temp);
		Files.move(temp.toPath(), pruefsummen.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Liefert /update/PFAD als Datei PFAD des Update-Ordners. */
	private static void updateDatei(File update, HttpExchange exchange) throws IOException {
		File datei = new File(update, exchange.getRequestURI().getPath().substring("/update/".length()));
		if (datei.isFile()) {
			exchange.sendResponseHeaders(200, datei.length());
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(datei.toPath(), out);
			}
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}
}
