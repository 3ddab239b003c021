/*
 * Converts chunk settings into a PersistableBundle under five usage keys, where a null input gives
 * a null bundle. Also unpacks a packed int id into a Resolution.
 */
package app.bundle.message;

import app.activity.tasks.ConfigKeys;

import android.os.PersistableBundle;

public final class MessageUtils {

  public static PersistableBundle toBundle(ChunkDetails settings, Version route) {
    PersistableBundle result;
    if (settings == null) {
      result = null;
    } else {
      result = new PersistableBundle();
      Bundles.put(result, ConfigKeys.UsageKeys.valueKey, Integer.valueOf(settings.getChunk()));
      Bundles.put(result, ConfigKeys.UsageKeys.usedKey, Integer.valueOf(settings.getStart()));
      Bundles.put(result, ConfigKeys.UsageKeys.limitKey, settings.getEnd());
      Bundles.put(result, ConfigKeys.UsageKeys.enabledKey, Boolean.valueOf(settings.getCapped()));
      Bundles.put(result, ConfigKeys.UsageKeys.exhaustedKey, Boolean.valueOf(settings.getLast()));
    }
    return result;
  }

  // high bits carry the major part, the low byte the minor part
  public static final Resolution toId(final int id) {
    // Example: 773 is 0x305, which gives 3 and 5. The low byte is read as signed, so 0xFF comes
    // back as -1.
    return new Resolution((id >>> 8), (byte) id);
  }
}
