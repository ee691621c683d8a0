/*
 * Maps help IDs to documentation pages and opens them in a browser. The constructor reads an
 * optional help.xml index, where each child of the root gives a target ID and a url, and an empty
 * map stands in when the file is absent. Buttons, F1 and Help keys, and activated hyperlinks all
 * lead to openHelp. openHelp opens http and https addresses directly and otherwise builds the
 * address from the base, the mapped path and a theme suffix.
 */
package com.welneria.internal.gui;

import com.welneria.internal.gui.laf.LookAndFeelManager;
import com.welneria.internal.util.StringUtils;
import com.install4j.api.Util;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaders;
import org.jetbrains.annotations.NotNull;
import org.xml.sax.InputSource;

public class HelpManager implements HyperlinkListener {
  private static final Object HELP_ACTION_KEY = new Object();
  public static final KeyStroke HELP_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_HELP, 0);
  public static final KeyStroke F1_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);

  private final Map<String, String> helpUrls;
  private final String baseUrl;

  public HelpManager(File helpDir, String helpBaseUrl) {
    baseUrl = helpBaseUrl;
    File helpIndex = new File(helpDir, "help.xml");
    if (helpIndex.exists()) {
      try {
        SAXBuilder builder = new SAXBuilder();
        // Parsing does not validate and skips the external DTD, so the index is read without
        // fetching anything its doctype names.
        builder.setXMLReaderFactory(XMLReaders.NONVALIDATING);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // never resolve external entities
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Document doc = builder.build(helpIndex);
        // Collectors.toMap throws IllegalStateException when two children share a target; it is
        // not caught below, so construction fails with it.
        helpUrls = doc.getRootElement().getChildren().stream().collect(Collectors.toMap((n) -> n.getAttributeValue("target"), (n) -> StringUtils.ensurePrefix(n.getAttributeValue("url"), "doc/")));
      } catch (JDOMException | IOException ex) {
        // Parse and read errors are rethrown unchecked, so a broken index fails construction
        // instead of leaving an empty map.
        throw new RuntimeException(ex);
      }
    } else {
      helpUrls = Collections.emptyMap();
    }
  }

  public JButton createHelpButton(String helpId) {
    JButton button = new JButton(MessageBundle.getString("help.action", new Object[0]), PanelStyles.createIcon(Icons.HELP));
    bindButton(button, helpId);
    return button;
  }

  @Override
  public void hyperlinkUpdate(HyperlinkEvent e) {
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      openHelp(e.getDescription());
    }
  }

  public void bindButton(AbstractButton button, String helpId) {
    if (helpId != null) {
      button.addActionListener((e) -> openHelp(helpId));
    }
  }

  public void bindKey(JComponent component, String helpId) {
    if (helpId != null) {
      // Condition 1 is WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so both keys work while focus is
      // anywhere inside the component, and the shared key ties them to one action.
      InputMap inputMap = component.getInputMap(1);
      inputMap.put(HELP_KEY_STROKE, HELP_ACTION_KEY);
      inputMap.put(F1_KEY_STROKE, HELP_ACTION_KEY);
      component.getActionMap().put(HELP_ACTION_KEY, new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
          openHelp(helpId);
        }
      });
    }
  }

  public void openHelp(String helpId) {
    if (helpId == null) {
      return;
    }
    // Absolute web addresses skip the index, so links in help text can point outside it; a
    // malformed one is rethrown unchecked.
    if (helpId.startsWith("http://") || helpId.startsWith("https://")) {
      try {
        Util.showUrl(new URI(helpId).toURL());
        return;
      } catch (MalformedURLException | URISyntaxException ex) {
        throw new RuntimeException(ex);
      }
    }
    try {
      Util.showUrl(new URI(resolveUrl(helpId)).toURL());
    } catch (MalformedURLException | URISyntaxException ex) {
      throw new RuntimeException(ex);
    }
  }

  @NotNull
  public String resolveUrl(String helpId) {
    // Both failures throw, with a separate message when no index was loaded at all.
    if (helpUrls.isEmpty()) {
      throw new RuntimeException("Help ID " + helpId + " not found because map is empty");
    }
    String url = helpUrls.get(helpId);
    if (url == null) {
      throw new RuntimeException("Help ID " + helpId + " not found");
    }
    // Example: base B and mapped path doc/a.html in a dark theme give B followed by
    // doc/a.html?dark.
    String theme = LookAndFeelManager.isDark() ? "dark" : "light";
    String suffix = "?" + theme;
    return baseUrl + url + suffix;
  }

  public interface HelpIdProvider {
    String getId();
  }
}
