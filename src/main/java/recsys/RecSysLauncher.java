package recsys;

import android.content.Context;

public class RecSysLauncher {
  // Binds to the recommendation service and releases the binding right away.
  public static void probe(Context context) {
    // The context must be set first, since bind() does nothing without it.
    RecSysClient.getInstance().setContext(context);
    RecSysClient.getInstance().bind();
    RecSysClient.getInstance().unbind();
  }
}
