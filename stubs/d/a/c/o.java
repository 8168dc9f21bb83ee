// Stand-in for an ad SDK's obfuscated handle type d.a.c.o (the app keeps the name): it holds a pending Runnable, and c(Context) releases it by removing that Runnable from its Handler.
package d.a.c;

import android.content.Context;
import android.os.Handler;

public class o {

	private final Handler handler;
	private final Runnable pending;

	public o(Handler handler, Runnable pending) {
		this.handler = handler;
		this.pending = pending;
	}

	public void c(Context context) {
		if (handler != null && pending != null) {
			handler.removeCallbacks(pending);
		}
	}
}
