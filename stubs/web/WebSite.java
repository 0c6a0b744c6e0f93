package web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import constants.Debug;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Remplaçant (stand-in) du site web, qui n'est pas dans ce dépôt. Il répond en HTTPS, sur le
 * port 443 de cette machine (stubs/hosts y fait viser ses deux noms), aux deux adresses que le
 * client lit : https://www.card-portal.example/announcement/ (le texte du bandeau de
 * PanelAnnouncement, le fichier stubs/web/announcement.html) et
 * https://www.cardgames.example/[Debug.prefixeSQL]avatars/ID.jpg (l'avatar d'un joueur, d'après
 * CPlayer.getAvatarURL : une image blanche de 40 x 40). Le reste reçoit 404. Chaque requête est
 * écrite sur la sortie. Sa clé est target/web/site.p12, faite par scripts/web-key.sh.
 */
public class WebSite {
	public static final int PORT = 443;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Site web stand-in à l'écoute sur le port " + PORT);
	}

	public static HttpsServer start() throws Exception {
		char[] password = "whistweb".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("target/web/site.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(factory.getKeyManagers(), null, null);

		BufferedImage blank = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		Graphics g = blank.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 40, 40);
		g.dispose();
		ByteArrayOutputStream avatar = new ByteArrayOutputStream();
		ImageIO.write(blank, "jpg", avatar);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> {
			String host = exchange.getRequestHeaders().getFirst("Host");
			String path = exchange.getRequestURI().getPath();
			System.out.println(new Date() + " " + exchange.getRequestMethod() + " https://" + host + path);
			if ("www.card-portal.example".equals(host) && path.equals("/announcement/"))
				answer(exchange, "text/html; charset=UTF-8", Files.readAllBytes(Path.of("stubs/web/announcement.html")));
			else if ("www.cardgames.example".equals(host)
					&& path.matches("/" + Debug.prefixeSQL + "avatars/[0-9]+\\.jpg"))
				answer(exchange, "image/jpeg", avatar.toByteArray());
			else
				answer(exchange, null, null);
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, String type, byte[] body) throws IOException {
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
