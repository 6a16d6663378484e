package standin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The phone a person uses through {@link Launcher}: starts the stand-ins, grants the manifest's permissions,
 * launches the app and then carries out one command a line from standard input, printing the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchSession {
	@Test
	public void run() throws Exception {
		Backend.start();
		Phone phone = new Phone();
		if (!"none".equals(System.getenv("WECHAT_USER"))) WeChatApp.install(phone);
		phone.grantPermissions();
		phone.launch();
		System.out.println(phone.screen());
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null; ) lines.put(line);
			} catch (Exception ignored) {
				// input closed
			}
			lines.add("quit");
		});
		reader.setDaemon(true);
		reader.start();
		while (true) {
			String line = lines.poll(20, TimeUnit.MILLISECONDS);
			if (line == null) {
				phone.tick();
				continue;
			}
			line = line.trim();
			if (line.isEmpty()) continue;
			System.out.println("> " + line);
			String[] w = line.split(" ", 3);
			try {
				switch (w[0]) {
					case "quit": return;
					case "screen": break;
					case "click": phone.click(w[1]); break;
					case "item": phone.item(w[1], Integer.parseInt(w[2])); break;
					case "type": phone.type(w[1], w.length > 2 ? w[2] : ""); break;
					case "drag": {
						String[] d = w[2].split(" ");
						phone.drag(w[1], Float.parseFloat(d[0]), Float.parseFloat(d[1]));
						break;
					}
					case "back": phone.back(); break;
					case "wait": phone.settle((long) (Double.parseDouble(w[1]) * 1000)); break;
					case "scan": phone.scan(line.substring(5)); break;
					case "shot": phone.shot(w[1]); System.out.println("saved " + w[1]); break;
					default: System.out.println("commands: screen, shot FILE.png, click ID, item ID N, type ID TEXT, "
							+ "drag ID DX DY, back, wait SECONDS, scan TEXT, quit");
				}
			} catch (RuntimeException e) {
				System.out.println("! " + e);
			}
			phone.settle(700);
			System.out.println(phone.screen());
			if (phone.top() == null) return;
		}
	}
}
