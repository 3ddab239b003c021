package app.bundle.message;

import app.activity.tasks.ConfigKeys;

import android.os.PersistableBundle;

public final class MessageUtils {

  /**
   * Returns null for null settings. Otherwise the result holds only the five settings values.
   */
  public static PersistableBundle toBundle(MessageSettings.Values settings, Version route,
                                           PersistableBundle bundle, int mask, Object marker) {
    PersistableBundle result;
    if (settings == null) {
      result = null;
    } else {
      result = new PersistableBundle();
      Bundles.put(result, ConfigKeys.FIRST_NUMBER, Integer.valueOf(settings.firstNumber));
      Bundles.put(result, ConfigKeys.SECOND_NUMBER, Integer.valueOf(settings.secondNumber));
      Bundles.put(result, ConfigKeys.VALUE, settings.value);
      Bundles.put(result, ConfigKeys.FIRST_FLAG, Boolean.valueOf(settings.firstFlag));
      Bundles.put(result, ConfigKeys.SECOND_FLAG, Boolean.valueOf(settings.secondFlag));
    }
    return result;
  }

  // high bits carry the major part, the low byte the minor part
  public static final Resolution toId(final int byte16) {
    // The low byte is read as a signed byte. Example: 0x1FF gives major 1, minor -1, and 0x203
    // gives major 2, minor 3.
    return new Resolution((byte16 >>> 8), (byte) byte16);
  }
}
