/*
 * Static helpers that add an http scheme to bare server addresses and hand parameter maps to the
 * shared VlcController singleton, either as a status query or as a command with an async flag.
 */
package tuple.me.vlcremote.vlc;

import java.util.Map;

import kotlin.text.StringsKt;

public final class RequestUtilsKt {
   public static final String urlWithScheme(String url) {
      return !StringsKt.startsWith(url, "http://", true) && !StringsKt.startsWith(url, "https://", true)?"http://" + url:url;
   }

   public static final void executeSync(Map<String, String> params) {
      VlcController.INSTANCE.getStatus(params);
   }

   // Default-argument bridge: bit 0 of the mask means "async" was not given and defaults to false.
   public static void executeAsync(Map map, boolean async, int defaultMask, Object unused) {
      executeAsync(map, (defaultMask & 1) != 0?false:async);
   }

   public static final void executeAsync(Map<String, String> params, boolean async) {
      VlcController.INSTANCE.sendCommand(params, async);
   }
}
