/*
 * A search dialog over the bean tree that tests each element's title, configured name, comment and
 * property texts against a pattern, with a match mode (default CONTAINS), a case-sensitivity check
 * box and a multi-select list of search scopes. setupControls creates these controls,
 * setupEventHandlers connects them to resetSearch, and addPatternField places them around the base
 * class's pattern field; setupEventHandlers reads the boxes, so setupControls has to run first.
 * createVisitor turns the pattern and options into one matcher array and returns a visitor that
 * appends SearchPath entries to the shared SearchResultList. Each path starts with the matched
 * item, if any, followed by the visitor's tree context.
 */
package com.install4j.gui.frame.editor.beans.search;

import com.welneria.internal.gui.CheckBoxListComboBox;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.OptionComboBox;
import com.welneria.internal.util.TextSearchOptions;
import com.welneria.internal.util.TextSearchUtil;
import com.install4j.config.beans.BeanConfig;
import com.install4j.beans.propertypanel.BeanTreeTableSelector;
import com.install4j.beans.search.BeanSearchDialog;
import com.install4j.beans.search.SearchPath;
import com.install4j.beans.search.SearchResultList;
import com.install4j.formcomponents.FormComponentAccess;
import com.install4j.gui.configtree.BeanVisitor;
import com.install4j.gui.configtree.CommentItem;
import com.install4j.gui.configtree.PropertyItem;
import com.install4j.gui.configtree.TreeItem;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NameCommentPropertySearchDialog extends BeanSearchDialog {
    private OptionComboBox<TextSearchOptions.MatchMode> matchModeBox;
    private JCheckBox caseSensitiveBox;
    private SearchScopeList scopeList;

    public NameCommentPropertySearchDialog(BeanTreeTableSelector selector, Window owner) {
        super(selector, owner);
    }

    @Nls
    @Override
    protected String getTitleText() {
        return "Search Names, Comments And Properties";
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        matchModeBox = new OptionComboBox<>(TextSearchOptions.MatchMode.values());
        matchModeBox.setSelectedOption(TextSearchOptions.MatchMode.CONTAINS);

        // The second argument makes the box start checked, so searches are case-sensitive until
        // the user clears it.
        caseSensitiveBox = new JCheckBox(Messages2.getString("case.sensitive.checkbox", new Object[0]), true);

        scopeList = new SearchScopeList();
        // Every scope starts selected, so a fresh dialog searches names, comments and properties.
        scopeList.setSelectedItems(Arrays.asList(SearchScope.values()));
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        // Changing the match mode or case setting invalidates the current results rather than
        // filtering them again.
        ActionListener listener = e -> resetSearch();
        matchModeBox.addOptionListener(listener);
        caseSensitiveBox.addActionListener(listener);
    }

    @Override
    protected void addPatternField(JPanel panel) {
        // The string arguments are layout constraints: the mode box shares a row with the pattern
        // field, and the scope list starts a new row with a minimum width of 200.
        panel.add(matchModeBox, "split");
        super.addPatternField(panel);
        panel.add(caseSensitiveBox);
        panel.add(new JLabel("Search in:"), "newline, split");
        panel.add(scopeList, "wmin 200");
    }

    @NotNull
    @Override
    protected BeanVisitor createVisitor(String pattern, SearchResultList results) {
        // The matchers are built once for each search and captured by the visitor, so every bean
        // and property is tested with the same options.
        Matcher[] matchers = TextSearchUtil.createMatchers(pattern,
                new TextSearchOptions().setMatchMode(matchModeBox.getSelectedOption()).setCaseSensitive(caseSensitiveBox.isSelected()),
                false, true, false);

        // The scope selection is read once here; later changes reach the search through
        // resetSearch, not through this list.
        List<SearchScope> types = scopeList.getSelectedItems();
        return new BeanVisitor() {
            @Override
            public void visitBean(BeanConfig bean, Deque<TreeItem> context) {
                // When the result list reports full, further beans add nothing.
                if (results.isFull()) {
                    return;
                }

                // Only the first selected scope that matches counts, so a bean whose title and
                // comment both match still produces one entry. PROPERTY never matches here because
                // it keeps the base matches, which returns false.
                SearchScope matchingType = findMatchingType(bean, types);
                if (matchingType != null) {
                    ArrayList<TreeItem> path = new ArrayList<>();
                    // Only COMMENT adds a leading item; for NAME the path is just the context,
                    // which points at the element itself.
                    matchingType.addTreeItems(bean, path);
                    path.addAll(context);
                    results.add(new SearchPath(path));
                }
                // The resolver is installed on every visited bean while PROPERTY is selected,
                // whether or not the bean itself matched.
                if (types.contains(SearchScope.PROPERTY)) {
                    bean.setResolver(new BeanConfig.ResolverCallback() {
                        @Override
                        public boolean resolve(String propertyName, String labelText, String propertyValue) {
                            // Each value passed to the resolver is tested, and a hit adds a
                            // PropertyItem path under this bean's context; the callback then
                            // returns whether it matched.
                            boolean matches = TextSearchUtil.matches(propertyValue, matchers);
                            if (matches) {
                                addPropertyEntry(propertyName, labelText, propertyValue, context);
                            }
                            return matches;
                        }

                        @Override
                        public FormComponentAccess getSource() {
                            return getElementSource().getViewType();
                        }
                    });
                }
            }

            @Nullable
            private SearchScope findMatchingType(BeanConfig<?> bean, List<SearchScope> types) {
                for (SearchScope type : types) {
                    if (type.matches(bean, matchers)) return type;
                }
                return null;
            }

            @Override
            public void visitProperty(PropertyDescriptor propertyDescriptor, BeanConfig bean, Deque<TreeItem> context) {
                if (results.isFull()) {
                    return;
                }

                // A hit here needs PROPERTY to be selected, because it is the only scope that
                // overrides matchesProperty.
                if (findMatchingProperty(propertyDescriptor, bean, types) != null) {
                    String propertyText = bean.getPropertyText(propertyDescriptor);
                    // The text is fetched again after matching, and a null text adds no entry.
                    if (propertyText != null) {
                        addPropertyEntry(propertyDescriptor.getName(), propertyDescriptor.getDisplayName(), propertyText, context);
                    }
                }

            }

            // The path has the PropertyItem first and then the tree context, in the same layout as
            // element hits.
            final void addPropertyEntry(String propertyName, String labelText, @NotNull String propertyValue, Deque<TreeItem> context) {
                ArrayList<TreeItem> path = new ArrayList<>();
                path.add(new PropertyItem(propertyName, labelText, propertyValue));
                path.addAll(context);
                results.add(new SearchPath(path));
            }

            private SearchScope findMatchingProperty(PropertyDescriptor propertyDescriptor, BeanConfig<?> bean, List<SearchScope> types) {
                for (SearchScope type : types) {
                    if (type.matchesProperty(propertyDescriptor, bean, matchers)) return type;
                }
                return null;
            }
        };
    }

    /**
     * Search scopes shown in the scope list. The base methods match nothing and add no tree items,
     * and each constant overrides only what it searches.
     */
    enum SearchScope {
        NAME("Element names") {
            @Override
            public boolean matches(BeanConfig<?> bean, Matcher[] matchers) {
                // NAME also matches the name as entered, with its variables unresolved, not only the display name.
                return matchesName(bean, matchers) || matchesComment(bean, matchers);

            }

            private boolean matchesName(BeanConfig<?> bean, Matcher[] matchers) {
                return TextSearchUtil.matches(bean.getTitle(), matchers);
            }

            private boolean matchesComment(BeanConfig<?> bean, Matcher[] matchers) {
                final String comment = bean.getConfiguredName(false);
                // A blank configured name is skipped before matching, so it never produces a hit.
                return !comment.isBlank() && TextSearchUtil.matches(comment, matchers);
            }
        },
        COMMENT("Comments") {
            @Override
            public boolean matches(BeanConfig<?> bean, Matcher[] matchers) {
                final String comment = bean.getComment();
                // A blank comment never matches, even if the matchers would accept any text.
                return !comment.isBlank() && TextSearchUtil.matches(comment, matchers);
            }

            @Override
            public void addTreeItems(BeanConfig<?> bean, ArrayList<TreeItem> path) {
                // The comment text becomes the head of the result path, so the hit shows the
                // comment rather than the bare element.
                path.add(new CommentItem(bean.getComment()));
            }
        },
        PROPERTY("Properties") {
            @Override
            public boolean matchesProperty(PropertyDescriptor propertyDescriptor, BeanConfig<?> bean, Matcher[] matchers) {
                final String propertyText = bean.getPropertyText(propertyDescriptor);
                // A property with no text (null) never matches.
                if (propertyText != null && TextSearchUtil.matches(propertyText, matchers)) {
                    return true;
                }
                return false;
            }
        };
        private final String description;

        SearchScope(String description) {
            this.description = description;
        }

        public boolean matches(BeanConfig<?> bean, Matcher[] matchers) {
            return false;
        }

        public boolean matchesProperty(PropertyDescriptor propertyDescriptor, BeanConfig<?> bean, Matcher[] matchers) {
            return false;
        }

        public void addTreeItems(BeanConfig<?> bean, ArrayList<TreeItem> path) {
        }

        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * Check-box combo box that offers every SearchScope and reports the selection back as
     * SearchScope values.
     */
    private class SearchScopeList extends CheckBoxListComboBox {
        public SearchScopeList() {
            setAvailableItems(Arrays.asList(SearchScope.values()));
        }

        @Override
        protected String getSummaryText(List list) {
            if (list.isEmpty()) {
                return "(none selected)";
            }
            // Labels follow the list's order; for example, NAME plus COMMENT gives "Element names,
            // Comments".
            return (String) list.stream().map(o -> toScope(o).toString()).collect(Collectors.joining(", "));
        }

        protected SearchScope toScope(Object o) {
            return (SearchScope) o;
        }

        @Override
        protected void selectionChanged() {
            // The reset is queued on the event thread so that it runs after the selection change
            // has finished.
            EventQueue.invokeLater(() -> resetSearch());
        }

        @Override
        protected Object convertItem(Object o) {
            return toScope(o);
        }
    }
}
