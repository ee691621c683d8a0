/*
 * Abstract dialog that matches a pattern against every bean from an element source and shows the
 * matching tree paths. Each edit to the pattern field starts a background search in a SwingWorker;
 * the searching and pendingSearch flags keep at most one search running and fold edits made
 * meanwhile into one rerun when it finishes. Subclasses provide the visitor that decides what
 * matches, results feed the panel, the count label and the OK button, and callers read the chosen
 * path through getMatchedPaths.
 */
package com.install4j.beans.search;

import com.welneria.internal.gui.BaseDialog2;
import com.welneria.internal.gui.w.UndoableTextField;
import com.install4j.config.beans.BeanConfig;
import com.install4j.dialog.ShowIdsOption;
import com.install4j.gui.configtree.BeanTreeWalker;
import com.install4j.gui.configtree.BeanVisitor;
import com.install4j.gui.configtree.TreeItem;
import com.install4j.beans.propertypanel.BeanTreeTableSelector;
import com.install4j.beans.propertypanel.PropertyRow;

import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BeanSearchDialog extends BaseDialog2 {

  public static final String PATTERN_FIELD = "patternTextField";

  private UndoableTextField patternField;
  private SearchResultPanel resultPanel;
  private String lastPattern;
  private SearchResultList lastResults;

  private boolean searching;
  private boolean pendingSearch;

  private BeanTreeTableSelector elementSource;

  public BeanSearchDialog(BeanTreeTableSelector elementSource, Window ownerWindow) {
    super(ownerWindow);
    this.elementSource = elementSource;
    initDialog();
  }

  protected BeanTreeTableSelector getElementSource() {
    return elementSource;
  }

  @Override
  protected int getFrameWidth() {
    return -400;
  }

  @Override
  protected int getFrameHeight() {
    return -1;
  }

  @Override
  protected void setupControls() {
    super.setupControls();
    patternField = new UndoableTextField();
    patternField.setName(PATTERN_FIELD);
    resultPanel = new SearchResultPanel(ShowIdsOption.ALWAYS_SHOW_IDS, null);
  }

  protected abstract @NotNull BeanVisitor createVisitor(String pattern, SearchResultList results);

  @Override
  protected void setupComponent() {
    super.setupComponent();
    // Sets the initial state before any search: with zero nodes the OK button is disabled and the
    // label reads "No match".
    updateOkButton();
  }

  @Override
  protected void setupEventHandlers() {
    super.setupEventHandlers();
    // Selection changes switch the OK label between "Show Selected", "Show First" and "Show".
    resultPanel.getTree().addTreeSelectionListener((e) -> updateOkButton());
    patternField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        startSearch();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        startSearch();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        startSearch();
      }
    });
    patternField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();
        // Keys act only while results are shown: Enter confirms, Down moves focus into the result
        // tree, selecting the first entry if none is selected.
        if (!resultPanel.isEmpty()) {
          if (keyCode == KeyEvent.VK_ENTER) {
            doOk();
          } else if (keyCode == KeyEvent.VK_DOWN) {
            if (!resultPanel.hasSelection()) {
              resultPanel.selectFirst();
            }
            resultPanel.getTree().requestFocus();
          }
        }
      }
    });
  }

  private void updateOkButton() {
    int nodeCount = resultPanel.getNodeCount();
    JButton okButton = getOkButton();
    okButton.setEnabled(nodeCount > 0);
    okButton.setText(okButtonLabel());
    resultPanel.setLabelText(buildCountText(nodeCount));
  }

  private String buildCountText(int nodeCount) {
    if (nodeCount == 0) {
      return "No match";
    } else {
      // Example: a node count of 3 with a full last result gives "{3+:b} matches", and a count of
      // 1 gives "{1:b} match".
      return "{" + nodeCount + (lastResults != null && lastResults.isFull() ? "+" : "") + ":b} " + (nodeCount == 1 ? "match" : "matches");
    }
  }

  private String okButtonLabel() {
    if (resultPanel.hasSelection()) {
      return "Show Selected";
    } else {
      int nodeCount = resultPanel.getNodeCount();
      if (nodeCount > 1) {
        return "Show First";
      } else {
        return "Show";
      }
    }
  }

  protected void resetSearch() {
    // Clearing lastPattern makes the next startSearch run even when the text is unchanged.
    lastPattern = null;
    startSearch();
  }

  protected void startSearch() {
    String pattern = patternField.getText().strip();
    // The stripped text is compared, so adding or removing only leading or trailing spaces starts
    // no new search.
    if (Objects.equals(lastPattern, pattern)) {
      return;
    }
    // a search is running, repeat when it has finished
    if (searching) {
      pendingSearch = true;
      return;
    }
    // Recorded at start, so a deferred rerun with the same text stops at the equality check above.
    lastPattern = pattern;
    searching = true;
    SwingWorker backgroundSearch = new SwingWorker() {
      @Override
      protected Object doInBackground() throws Exception {
        return search();
      }

      private SearchResultList search() {
        SearchResultList results = new SearchResultList();
        // A blank pattern skips the walk and yields an empty list, which clears the panel.
        if (!pattern.isBlank()) {
          BeanVisitor visitor = createVisitor(pattern, results);
          // Runs on the worker thread and writes only into the local results list.
          BeanTreeWalker.walkAll(getAllBeans(), visitor);
        }
        return results;
      }

      @Override
      protected void done() {
        try {
          SearchResultList results = (SearchResultList) get();
          // An equal list, meaning the same paths and the same full flag, leaves the panel and its
          // selection untouched.
          if (Objects.equals(lastResults, results)) {
            return;
          }
          resultPanel.setData(results.getMatches());
          lastResults = results;
          updateOkButton();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          // The finally block clears the flag and replays a deferred search even when get()
          // failed.
          searching = false;
          if (pendingSearch) {
            pendingSearch = false;
            startSearch();
          }
        }
      }
    };
    backgroundSearch.execute();
  }

  private List<BeanConfig> getAllBeans() {
    // Each row's property becomes one bean of the walked list, reread on every search.
    return ((List<PropertyRow>) elementSource.getElements()).stream().map(PropertyRow::getProperty).collect(Collectors.toList());
  }

  @Override
  public void setVisible(boolean visible) {
    if (visible) {
      patternField.requestFocusInWindow();
      // Showing the dialog forces a search for the current text, so results reflect the beans at
      // that moment.
      resetSearch();
    }
    super.setVisible(visible);
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));
    addPatternField(panel);
    panel.add(resultPanel, "newline, w 100, pushy, grow, gaptop unrel");
    return panel;
  }

  protected void addPatternField(JPanel panel) {
    panel.add(patternField, "growx, w 250");
  }

  public @Nullable List<TreeItem> getMatchedPaths() {
    // Selected items take priority; otherwise the first match's path is returned in reverse order,
    // or null when nothing matched.
    @NotNull List<@NotNull SearchPath> matches = lastResults.getMatches();
    ArrayList<TreeItem> selectedItems = resultPanel.getSelectedItems();
    if (selectedItems != null) {
      return selectedItems;
    }
    if (!matches.isEmpty()) {
      ArrayList<TreeItem> result = new ArrayList<>(matches.get(0).getPath());
      Collections.reverse(result);
      return result;
    } else {
      return null;
    }
  }
}
