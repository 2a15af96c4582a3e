// Stand-in for the activation server, a sign-in service that is not rebuilt here.
// It listens on 127.0.0.1 over TLS with its own keystore stubs/server.p12 (made by keytool),
// or over plain TCP when started with --plain, reads ConnectServer's framing (int length, then
// the bytes) and answers in it (int 0, int size, then the bytes). To "android;SetupAppToken;..."
// it answers {"@_ResponseCode": n, "Description": "..."} from the accounts in stubs/accounts.txt:
// type 1 with the account's code registers the device, type 9 re-registers a registered device.
// Start it from the project root: java stubs/ActivationServer.java [port] [--plain]
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ActivationServer implements Runnable {
	private static final char[] PASSWORD = "changeit".toCharArray();
	private final ServerSocket serverSocket;
	private final Properties accounts = new Properties();
	private final Set<String> devices = ConcurrentHashMap.newKeySet();

	public ActivationServer(int port, boolean plain) throws Exception {
		try (Reader reader = Files.newBufferedReader(Paths.get("stubs/accounts.txt"))) {
			accounts.load(reader);
		}
		InetAddress local = InetAddress.getByName("127.0.0.1");
		if (plain) {
			serverSocket = new ServerSocket(port, 50, local);
		} else {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream("stubs/server.p12")) {
				keyStore.load(in, PASSWORD);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, PASSWORD);
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(kmf.getKeyManagers(), null, null);
			serverSocket = sslContext.getServerSocketFactory().createServerSocket(port, 50, local);
		}
		Thread thread = new Thread(this, "activation-server");
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	public void run() {
		while (!serverSocket.isClosed()) {
			try (Socket socket = serverSocket.accept()) {
				socket.setSoTimeout(20000);
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] request = new byte[in.readInt()];
				in.readFully(request);
				byte[] answer = answer(new String(request, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				out.writeInt(0);
				out.writeInt(answer.length);
				out.write(answer);
				out.flush();
			} catch (IOException e) {
				if (!serverSocket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	// fields as Requests.requestSetupAppToken writes them:
	// android;SetupAppToken;version;system account;account;device id;k01;hanmuc;type;info;verify code;
	String answer(String request) {
		String[] f = request.split(";", -1);
		if (f.length < 11 || !f[0].equals("android") || !f[1].equals("SetupAppToken")) {
			return json(-99, "Yêu cầu không hợp lệ");
		}
		String account = f[4], registration = f[4] + "|" + f[5];
		if (f[8].equals("1")) {
			String code = accounts.getProperty(account);
			if (code == null) {
				return json(-48, "Tài khoản không tồn tại");
			}
			if (!code.equals(f[10])) {
				return json(-43, "Mã xác thực không đúng");
			}
			devices.add(registration);
			return json(0, "Đăng ký thành công");
		}
		if (f[8].equals("9")) {
			return devices.remove(registration) ? json(0, "Đã hủy đăng ký") : json(-50, "Thiết bị chưa được đăng ký");
		}
		return json(-99, "Yêu cầu không hợp lệ");
	}

	private static String json(int code, String description) {
		return "{\"@_ResponseCode\": " + code + ", \"Description\": \"" + description + "\"}";
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 && !args[0].startsWith("--") ? Integer.parseInt(args[0]) : 41421;
		ActivationServer server = new ActivationServer(port, Arrays.asList(args).contains("--plain"));
		System.out.println("ActivationServer listening on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}
}
