package standin;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start: runs {@link LaunchSession} (the phone under Robolectric, with the stand-ins) and lets a person type
 * commands at it on standard input. See the README for the commands.
 */
public class Launcher {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(LaunchSession.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
