/*
 * Reads a fixed set of localized strings from a resource bundle into a map sorted by numeric id,
 * which callers get whole through getMessages. The constructor does all the work, so every listed
 * key must exist in the bundle when an instance is created. Two messages are preformatted: one
 * with the application name, and one with a literal %S as its argument.
 */
package com.install4j.compiler.windows;

import com.install4j.runtime.installer.frontend.Messages;

import java.util.Map;
import java.util.ResourceBundle;
import java.util.SortedMap;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class JvmLocatorMessages {
  /**
   * Ids under which the messages are stored. They must stay distinct, because a repeated id would
   * make the later put overwrite the earlier message. The two package-private ids can be read by
   * other classes in this package.
   */
  private static final int chooseJavaExeKey = 20004;
  private static final int locateJreKey = 20006;
  static final int prepareInstallerKey = 20007;
  private static final int initConnectionKey = 20009;
  private static final int buttonLocateKey = 20011;
  private static final int buttonCancelKey = 20012;
  static final int wizardCaptionKey = 20013;
  private static final int jvmStartErrorKey = 20014;
  private static final int lastRunFailedKey = 20015;
  private static final int fileCorruptedKey = 20016;
  private static final int diskSpaceWarningTitleKey = 20018;
  private static final int minimumVersionKey = 20019;
  private static final int maximumVersionKey = 20020;
  private static final int useInstallerWithJdkKey = 20021;

  private SortedMap<Integer, String> messageMap = new TreeMap<Integer, String>();

  public JvmLocatorMessages(ResourceBundle bundle, String appName) {
    messageMap.put(chooseJavaExeKey, getMessage(".ChooseJavaExe", bundle));
    // Each percent sign in the bundle text is doubled first, so 'Need 50%' becomes 'Need 50%%'.
    // This keeps the text's own percent signs apart from the %S placeholder that is passed as the
    // format argument.
    messageMap.put(locateJreKey, Messages.format(escapePercent(getMessage(".LocateJre3", bundle)), "%S"));
    messageMap.put(minimumVersionKey, getMessage(".MinimumVersion", bundle));
    messageMap.put(maximumVersionKey, getMessage(".MaximumVersion", bundle));
    messageMap.put(prepareInstallerKey, Messages.format(getMessage(".PrepareInstaller", bundle), appName));
    messageMap.put(initConnectionKey, getMessage(".InitConnection", bundle));
    messageMap.put(buttonLocateKey, getMessage(".ButtonLocate", bundle));
    messageMap.put(buttonCancelKey, getMessage(".ButtonCancel", bundle));
    messageMap.put(wizardCaptionKey, getMessage(".WizardCaption", bundle));
    messageMap.put(jvmStartErrorKey, getMessage(".JvmStartError", bundle));
    messageMap.put(lastRunFailedKey, getMessage(".LastRunFailed", bundle));
    messageMap.put(fileCorruptedKey, getMessage(".FileCorrupted", bundle));
    messageMap.put(diskSpaceWarningTitleKey, getMessage(".DiskSpaceWarningTitle", bundle));
    messageMap.put(useInstallerWithJdkKey, getMessage(".UseInstallerWithJDK", bundle));
  }

  @NotNull
  private String getMessage(@NotNull @PropertyKey(resourceBundle = "com.install4j.runtime.messages.messages") String key, ResourceBundle bundle) {
    // ResourceBundle.getString throws MissingResourceException for an absent key, so one missing
    // key aborts the whole constructor.
    return bundle.getString(key);
  }

  private String escapePercent(String s) {
    return s.replaceAll("%", "%%");
  }

  /**
   * Returns the internal TreeMap itself, so iteration is in ascending id order and any change a
   * caller makes is seen by this instance.
   */
  public Map<Integer, String> getMessages() {
    return messageMap;
  }
}
