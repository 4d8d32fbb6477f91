package tuple.me.vlcremote.vlc;

import java.util.Map;

import kotlin.text.StringsKt;

public final class RequestUtilsKt {
   public static final String urlWithScheme(String $this$urlWithScheme) {
      return !StringsKt.startsWith($this$urlWithScheme, "http://", true) && !StringsKt.startsWith($this$urlWithScheme, "https://", true)?"http://" + $this$urlWithScheme:$this$urlWithScheme;
   }

   public static final void executeSync(Map<String, String> executeSync) {
      // Sends the parameters through the status request rather than sendCommand.
      VlcController.INSTANCE.getStatus(executeSync);
   }

   // Default-argument bridge: bit 0 of the mask means "async" was not given and defaults to false.
   public static void executeAsync(Map map, boolean async, int defaultMask, Object unused) {
      executeAsync(map, (defaultMask & 1) != 0?false:async);
   }

   public static final void executeAsync(Map<String, String> executeAsync, boolean async) {
      VlcController.INSTANCE.sendCommand(executeAsync, async);
   }
}
