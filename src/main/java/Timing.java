public final class Timing {

	// Sleeps, and lets an interrupt end the sleep early.
	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) { }
	}
}
