/*
 * Builds toolbar content from priority sections that hold buttons, spacer and glue markers, and
 * group labels. It flattens them in ascending priority order into a button array whose client
 * properties carry the layout hints. getItems runs a fixed pipeline: concatenate the sections,
 * clear old hints, attach each group label to its group's last button, then turn markers into
 * spacer and glue flags on the following button. addButtonsTo turns spacer flags into toolbar
 * separators, while the box factories turn spacer and glue flags into struts and glue.
 */
package com.welneria.internal.gui.toolbar;

import com.welneria.internal.gui.BalloonUtils;
import com.welneria.internal.gui.ActionBase;
import com.welneria.internal.gui.ButtonBarUtil;
import com.welneria.internal.gui.ToolBarAction;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * We use priorities to ensure consistent visual order.
 *
 * A section is any priority group of buttons, where the priority value determines the order of the sections. Each
 * section has a priority.
 *
 * These sections are concatenated in ascending order of their priority.
 */
public class ToolBarBuilder implements ButtonSource {
    /**
     * Client-property keys that getItems writes on buttons; GroupedToolBar reads group and
     * groupEnd using the same string values.
     */
    public static final String GLUE_PROPERTY = "glue"; //$NON-NLS-1$
    public static final String GROUP_PROPERTY = "group"; //$NON-NLS-1$
    public static final String GROUP_END_PROPERTY = "groupEnd"; //$NON-NLS-1$
    public static final String MOVE_TO_LEFT_PROPERTY = "moveToLeft"; //$NON-NLS-1$

    /**
     * Section ordering keys; their values differ from MenuBuilder's, and any Integer may be used.
     */
    public static final Integer LEADING_PRIORITY = 100;
	public static final Integer EARLY_PRIORITY = 200;
    public static final Integer LATE_PRIORITY = 300;
    public static final Integer TRAILING_PRIORITY = 1000;

    /**
     * Placeholders compared by identity; they exist only in section lists and are removed before
     * any items are returned.
     */
    private static final Object SPACER_MARKER = new Object();
    private static final Object GLUE_MARKER = new Object();

    public static void addButtonsTo(JToolBar toolbar, ButtonSource source) {
        for (AbstractButton button : source.getItems()) {
            // PREVENT_SPACER_PROPERTY lets a button refuse the separator its spacer flag asks for;
            // glue flags are not acted on here.
            if (button.getClientProperty(ClientProperties.SPACER_PROPERTY) != null &&
                button.getClientProperty(ClientProperties.PREVENT_SPACER_PROPERTY) == null) {
                toolbar.addSeparator();
            }
            toolbar.add(button);
        }
    }

	private TreeMap<Integer, LinkedList<Object>> sections = new TreeMap<Integer, LinkedList<Object>>();
    private boolean dirty = false;
	private AbstractButton[] cachedButtons;
	/**
	 * Passed to the actions' toolbar-button factories for every button this builder creates.
	 */
	private boolean compact;

    private enum Orientation {
        HORIZONTAL,
        VERTICAL
        ;

        /**
         * Struts are a fixed 10 pixels along the box axis.
         */
        Component createStrut() {
            return switch (this) {
                case HORIZONTAL -> Box.createHorizontalStrut(10);
                case VERTICAL -> Box.createVerticalStrut(10);
            };
        }

        /**
         * Glue absorbs extra space and pushes the later buttons to the far end.
         */
        Component createGlue() {
            return switch (this) {
                case HORIZONTAL -> Box.createHorizontalGlue();
                case VERTICAL -> Box.createVerticalGlue();
            };
        }
    }

    public ToolBarBuilder(boolean compact) {
        this.compact = compact;
        // The registered updateAllUI reaches every component held in the sections, including
        // components not yet placed in a toolbar.
        BalloonUtils.addUpdateUIHandler(this, ToolBarBuilder::updateAllUI);
    }

    private void updateAllUI() {
        for (LinkedList<Object> section : sections.values()) {
            for (Object component : section) {
                if (component instanceof JComponent) {
                    ((JComponent)component).updateUI();
                }
            }
        }
    }

	public JToggleButton appendToggleButton(ToolBarAction action, Integer priority) {
		JToggleButton button = action.createToolBarToggleButton(compact);
		appendComponent(button, priority);
		return button;
	}

	public void appendComponent(AbstractButton button, Integer priority) {
		sectionFor(priority).addLast(button);
	}

	public JToggleButton prependToggleButton(ToolBarAction action, Integer priority) {
		JToggleButton button = action.createToolBarToggleButton(compact);
		prependComponent(button, priority);
		return button;
	}

	public AbstractButton appendButton(ToolBarAction action, Integer priority) {
		JButton button = action.createToolBarButton(compact);
		appendComponent(button, priority);
		return button;
	}

	public AbstractButton prependButton(ToolBarAction action, Integer priority) {
		JButton button = action.createToolBarButton(compact);
		prependComponent(button, priority);
		return button;
	}

	public AbstractButton appendToggleButton(ActionBase action, Integer priority) {
		JToggleButton button = action.createToolBarToggleButton(compact);
		appendComponent(button, priority);
		return button;
	}

	public AbstractButton prependToggleButton(ActionBase action, Integer priority) {
		JToggleButton button = action.createToolBarToggleButton(compact);
		prependComponent(button, priority);
		return button;
	}

	public void prependComponent(AbstractButton button, Integer priority) {
		sectionFor(priority).addFirst(button);
	}

    public void appendSpacer(Integer priority) {
        sectionFor(priority).addLast(SPACER_MARKER);
    }

    public void prependSpacer(Integer priority) {
        sectionFor(priority).addFirst(SPACER_MARKER);
    }

    public void appendGlue(Integer priority) {
        sectionFor(priority).addLast(GLUE_MARKER);
    }

    public void prependGlue(Integer priority) {
        sectionFor(priority).addFirst(GLUE_MARKER);
    }

    public void appendGroupLabel(ButtonGroupLabel groupLabel, Integer priority) {
        // add appends, so the label goes after whatever the section already holds and names the
        // buttons that follow it.
        sectionFor(priority).add(groupLabel);
    }

    @Override
    public boolean hasItems() {
        // True once anything has been added to any section, because sectionFor sets dirty and
        // nothing in this class clears it.
        return dirty;
    }

	@Override
	public AbstractButton[] getItems() {
		// Since dirty is never cleared, every call after an addition rebuilds from the sections;
		// only a builder with no additions reuses its empty cached array.
		if (dirty || cachedButtons == null) {
			LinkedList<Object> components = new LinkedList<Object>();
			for (LinkedList<Object> section : sections.values()) {
				components.addAll(section);
			}
			// Order matters here. Old hints are cleared before new ones are set, and toArray into
			// an AbstractButton array works only after the two later steps have removed every
			// label and marker.
			resetProperties(components);
			attachGroupLabels(components);
			resolveSpacersAndGlue(components);
			cachedButtons = components.toArray(new AbstractButton[0]);
		}
		return cachedButtons;
	}

	protected void resetProperties(LinkedList<Object> components) {
		// The same button objects are used across rebuilds, and CompositeButtonSource may also tag
		// them, so every hint this builder sets is cleared before it is recomputed.
		for (Object component : components) {
			if (component instanceof AbstractButton) {
				AbstractButton button = (AbstractButton)component;
				button.putClientProperty(GROUP_PROPERTY, null);
				button.putClientProperty(GROUP_END_PROPERTY, null);
				button.putClientProperty(GLUE_PROPERTY, null);
				button.putClientProperty(ClientProperties.SPACER_PROPERTY, null);
			}
		}
	}

    // The group label is attached to the last button before the next group label,
    // together with a reference to the first button following the label.
    private void attachGroupLabels(LinkedList<Object> components) {
        // Example: [L1, S, A, B, S, L2, C] becomes [S, A, B, S, C]. B gets group L1 with groupEnd
        // A, and C gets group L2 with groupEnd C itself. A label with no button before the next
        // label or the end of the list is removed and attached nowhere.
        ListIterator<Object> componentIterator = components.listIterator();
        while (componentIterator.hasNext()) {
            Object component = componentIterator.next();
            if (component instanceof ButtonGroupLabel) {
                ButtonGroupLabel groupLabel = (ButtonGroupLabel)component;
                componentIterator.remove();

                component = null;
                // The search for the group's first button stops at another label and steps back,
                // so the outer loop handles that label next.
                while (componentIterator.hasNext() && !(component instanceof AbstractButton)) {
                    component = componentIterator.next();
                    if (component instanceof ButtonGroupLabel) {
                        componentIterator.previous();
                        break;
                    }
                }
                if (!(component instanceof AbstractButton)) {
                    continue;
                }
                AbstractButton groupFirstButton = (AbstractButton)component;

                // Advance to the next label or the end of the list, then walk back to the last
                // button. The final next() leaves the cursor just after that button, so scanning
                // resumes with what follows the group.
                while (componentIterator.hasNext() && !(component instanceof ButtonGroupLabel)) {
                    component = componentIterator.next();
                }
                // This previous() undoes the last next() while component still holds that element,
                // so the loop below starts from it and moves back only past non-buttons.
                componentIterator.previous();
                while (!(component instanceof AbstractButton)) {
                    component = componentIterator.previous();
                }
                componentIterator.next();
                AbstractButton groupLastButton = (AbstractButton)component;
                groupLastButton.putClientProperty(GROUP_PROPERTY, groupLabel);
                groupLastButton.putClientProperty(GROUP_END_PROPERTY, groupFirstButton);
            }
        }
    }

    private void resolveSpacersAndGlue(LinkedList<Object> components) {
        // A run of markers collapses into flags on the next button: [S, G, S, A] leaves A with
        // both the spacer and glue flags. The flags reset for each run, and markers at the end of
        // the list are removed without effect.
        Iterator<Object> iterator = components.iterator();
        while (iterator.hasNext()) {
            Object component = iterator.next();
            boolean hasSpacer = false;
            boolean hasGlue = false;
            while (component == SPACER_MARKER || component == GLUE_MARKER) {
                if (component == SPACER_MARKER) {
                    hasSpacer = true;
                }
                if (component == GLUE_MARKER) {
                    hasGlue = true;
                }
                iterator.remove();

                if (iterator.hasNext()) {
                    component = iterator.next();
                    if (component instanceof AbstractButton) {
                        if (hasSpacer) {
                            ((AbstractButton)component).putClientProperty(ClientProperties.SPACER_PROPERTY, Boolean.TRUE);
                        }
                        if (hasGlue) {
                            ((AbstractButton)component).putClientProperty(GLUE_PROPERTY, Boolean.TRUE);
                        }
                    }
                } else {
                    component = null;
                }
            }
        }
	}

	private LinkedList<Object> sectionFor(Integer priority) {
        dirty = true;
		return sections.computeIfAbsent(priority, p -> new LinkedList<>());
	}

    public Box createHorizontalBox() {
        return ButtonBarUtil.createHorizontalButtonBox(buildComponents(Orientation.HORIZONTAL), 0);
    }

    public Box createVerticalBox() {
        return ButtonBarUtil.createVerticalButtonBox(buildComponents(Orientation.VERTICAL), 0);
    }

    /**
     * When a button has both flags, the strut comes before the glue, and both come before the
     * button.
     */
    private Component[] buildComponents(Orientation orientation) {
        List<Component> result = new ArrayList<Component>();
        for (AbstractButton button : getItems()) {
            if (button.getClientProperty(ClientProperties.SPACER_PROPERTY) != null) {
                result.add(orientation.createStrut());
            }
            if (button.getClientProperty(GLUE_PROPERTY) != null) {
                result.add(orientation.createGlue());
            }
            result.add(button);
        }
        return result.toArray(new Component[0]);
    }

    public void addTo(JToolBar toolbar) {
        addButtonsTo(toolbar, this);
    }
}
