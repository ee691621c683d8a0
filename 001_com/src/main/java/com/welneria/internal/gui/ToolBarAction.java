/*
 * An abstract Swing action that creates toolbar buttons, toggle buttons, split buttons and menu
 * items, and keeps them in sync with its values. Each created button is tied to the action by a
 * PropertyChangeListener recorded in buttonToPropertyChangeListener. That listener mirrors enabled
 * state, visibility, icon, toolbar text, selection and tooltip onto the button. Icon size comes
 * from the static iconModes map, keyed by the action's button group tag. Large buttons are held in
 * a weak set so updateAllButtons can rebind them after setIconMode. All toggle buttons and check
 * box items of one action share a single ButtonModel stored under TOGGLE_BUTTON_MODEL.
 */
package com.welneria.internal.gui;

import com.welneria.internal.util.IconMode;
import com.welneria.internal.util.StringUtils;
import com.install4j.runtime.beans.LazyUiManagerColor;
import com.jidesoft.swing.JideMenu;
import com.jidesoft.swing.JideSplitButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JRootPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicHTML;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class ToolBarAction extends AbstractAction
{
   /**
    * Client property that links a toggle button to its action, because toggle buttons get no
    * action listener; getButtonAction falls back to it.
    */
   public static final Object CLIENT_PROPERTY_BUTTON_ACTION = "buttonAction";
   /**
    * Property name for the large icon.
    */
   public static final String LARGE_ICON = "largeIcon";
   public static final String SELECTED = "selected";
   public static final String TOOLBAR_TEXT = "toolbarText";

   public static final String COMPONENT_NAME = "componentName";
   public static final String BUTTON_GROUP_TAG = "buttonGroupTag";
   public static final String BUTTON_VISIBLE = "buttonVisible";
   public static final String TOGGLE_BUTTON_MODEL = "toggleButtonModel";
   private static final String NO_TEXT = "noText";

   /**
    * Minimum text width in pixels given to every TextLinesIcon.
    */
   private static final int ICON_WITH_TEXT_MINIMUM_WIDTH = 36;

   private static final String PROPERTY_ENABLED = "enabled";
   public static final String PROPERTY_NO_VISIBILITY_CHANGE = "noVisibilityChange";

   /**
    * Per-action map from button to its listener, so removeButton can unregister exactly that
    * button's listener.
    */
   private Map<AbstractButton, PropertyChangeListener> buttonToPropertyChangeListener = new HashMap<AbstractButton, PropertyChangeListener>();
   /**
    * Static and shared by all actions; it is the length of the array getTextLines builds, and
    * lines beyond it are dropped.
    */
   private static int textLineCount = 1;
   /**
    * A weak-keyed set, so buttons no longer referenced elsewhere drop out without explicit
    * removal.
    */
   private static Set<AbstractButton> largeButtons = Collections.newSetFromMap(new WeakHashMap<AbstractButton, Boolean>());

   /**
    * The null key makes actions without a group tag default to LARGE. An unmapped tag yields null,
    * which is not SMALL, so such buttons are also treated as large.
    */
   private static Map<String, IconMode> iconModes = new HashMap<String, IconMode>();
   private static final int BUTTON_WITH_TEXT_DELTA_HEIGHT;

   static
   {
      iconModes.put(null, IconMode.LARGE);
      // Compute the difference in height between a normal button and toggle buttion
      EmptyIcon icon = new EmptyIcon(SvgIcon.LARGE_SIZE, SvgIcon.LARGE_SIZE);
      // Toggle buttons may be taller than plain buttons with the same large icon; the difference,
      // floored at zero, is later passed to TextLinesIcon as a height delta.
      BUTTON_WITH_TEXT_DELTA_HEIGHT = Math.max(0, new JToggleButton(icon).getPreferredSize().height - new JButton(icon).getPreferredSize().height);
   }

   /**
    * For example, description "Save" with an accelerator gives "Save" plus the shortcut text. An
    * empty or missing description clears the tooltip even when an accelerator exists.
    */
   public static void adjustTooltip(AbstractButton button, Action action)
   {
      String description = (String)action.getValue(Action.SHORT_DESCRIPTION);
      if (description != null && !description.isEmpty())
      {
         button.setToolTipText(description + getAcceleratorText(action));
      }
      else
      {
         button.setToolTipText(null);
      }
   }

   public static String getAcceleratorText(Action action)
   {
      KeyStroke accelerator = (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
      if (accelerator != null)
      {
         // Returns the empty string when there is no accelerator, so appending it to a description
         // adds nothing.
         return ActionBindings.getShortcutText(accelerator);
      }
      return "";
   }

   public static <B extends AbstractButton> B keepVisible(B button)
   {
      // The flag makes ButtonStateListener.updateState skip setVisible for this button, so it
      // stays visible whatever the action says.
      button.putClientProperty(PROPERTY_NO_VISIBILITY_CHANGE, Boolean.TRUE);
      button.setVisible(true);
      return button;
   }

   public static void setIconMode(String buttonGroupTag, IconMode iconMode)
   {
      // Existing buttons keep their size until updateAllButtons is called for this tag.
      iconModes.put(buttonGroupTag, iconMode);
   }

   public static void setTextLineCount(int textLineCount)
   {
      ToolBarAction.textLineCount = textLineCount;
   }

   /**
    * Re-applies the current icon mode to all large buttons whose button group tag matches the given tag.
    */
   public static void updateAllButtons(String tag)
   {
      // Root panes are collected in a set, so each window is validated once after all of its
      // buttons have changed.
      Set<JRootPane> frames = new HashSet<JRootPane>();
      for (AbstractButton button : largeButtons)
      {
         if (button == null)
         {
            continue;
         }
         ToolBarAction action = getButtonAction(button);
         if (action == null)
         {
            continue;
         }

         // Only actions that have a large icon can switch size; the others are left alone.
         if (action.getValue(LARGE_ICON) != null)
         {
            String buttonGroupTag = (String)action.getValue(BUTTON_GROUP_TAG);
            if (StringUtils.matches(buttonGroupTag, tag))
            {
               // Set button size based on icon size
               boolean useLargeButton = (action.getIconMode() != IconMode.SMALL);
               // Removing and re-adding the button replaces its IconButtonListener, whose
               // constructor picks LARGE_ICON or SMALL_ICON from the current mode.
               action.removeButton(button);
               action.addButton(button, useLargeButton);
               ToolBarAction.makeImageButton(useLargeButton, button);
               button.invalidate();
               JRootPane rootPane = (JRootPane)SwingUtilities.getAncestorOfClass(JRootPane.class, button);
               if (rootPane != null)
               {
                  frames.add(rootPane);
               }
            }
         }
      }

      // Validation is deferred until every matching button has been invalidated.
      for (JRootPane rootPane : frames)
      {
         rootPane.validate();
      }
   }

   protected void setLocalizedName(@Nls String value)
   {
      if (value == null)
      {
         putValue(NAME, null);
      }
      else
      {
         // The first '&' marks the mnemonic. For "&Open" the name becomes "Open" with mnemonic
         // index 0. For "Save && Exit" the first '&' starts "&&", so no mnemonic is set and the
         // name becomes "Save & Exit".
         int mnemonicIndex = value.indexOf('&');
         putValue(NAME, getTextWithoutMnemonic(value, mnemonicIndex));
         if (mnemonicIndex > -1 && !value.startsWith("&&", mnemonicIndex))
         {
            putValue(DISPLAYED_MNEMONIC_INDEX_KEY, mnemonicIndex);
         }
      }
   }

   private String getTextWithoutMnemonic(@Nls String value, int mnemonicIndex)
   {
      // A single '&' is cut out before the doubled ones are unescaped; a trailing '&' is also
      // dropped.
      if (mnemonicIndex > -1 && (mnemonicIndex == value.length() - 1 || value.charAt(mnemonicIndex + 1) != '&'))
      {
         return unescapeAmpersand(value.substring(0, mnemonicIndex) + value.substring(mnemonicIndex + 1));
      }
      else
      {
         return unescapeAmpersand(value);
      }
   }

   /**
    * The toolBarText property supports multiple lines of text, when used with {@link ToolBarAction#setTextLineCount(int)}.
    * <p>Multiple lines should be separated by a <b>#</b> sign that will be used as a separator character
    */
   protected void setToolBarText(@Nls String value)
   {
      putValue(TOOLBAR_TEXT, parseToolBarText(value));
   }

   protected Object parseToolBarText(@Nls String value)
   {
      // For example, "Open#File" becomes the array {"Open", "File"} and "Open" stays a String;
      // getTextLines accepts either form. The value must be non-null.
      if (value.contains("#"))
      {
         return value.split("#");
      }
      else
      {
         return value;
      }
   }

   public static String unescapeAmpersand(String text)
   {
      return text.replace("&&", "&");
   }

   public static void makeImageButton(AbstractButton button)
   {
      makeImageButton(false, button);
   }

   // Remove the button text and size the button for its icon.
   public static void makeImageButton(boolean largeButton, AbstractButton button)
   {
      // Clears the text before choosing the size.
      button.setText(null);

      // Only make icon buttons when NOT using an icon with text
      if (button.getIcon() instanceof TextLinesIcon || (button.getText() != null && !button.getText().isEmpty()))
      {
         // Clearing all three sizes lets the button take the natural size of its TextLinesIcon.
         button.setMaximumSize(null);
         button.setMinimumSize(null);
         button.setPreferredSize(null);
      }
      else
      {
         // LARGE takes precedence, then SPLIT for split buttons, then DEFAULT; all three sizes are
         // fixed, so the layout cannot stretch the button.
         Dimension size = largeButton ? ButtonSizes.LARGE : button instanceof JideSplitButton ? ButtonSizes.SPLIT : ButtonSizes.DEFAULT;
         button.setMaximumSize(size);
         button.setMinimumSize(size);
         button.setPreferredSize(size);
      }
   }

   /**
    * Subclass hook; when it returns true, isButtonVisible also hides the button while the action
    * is disabled.
    */
   protected boolean isHideButtonOnDisabled()
   {
      return false;
   }

   protected Boolean getWrapper(boolean value)
   {
      return value;
   }

   /**
    * A Window source is returned as is. For a component source, only an ApplicationFrame or
    * ApplicationDialog ancestor counts; anything else gives null.
    */
   protected Window getSourceWindow(ActionEvent event)
   {
      Object source = event.getSource();
      if (source instanceof Window)
      {
         return (Window)source;
      }
      if (source instanceof Component)
      {
         Window window = SwingUtilities.getWindowAncestor((Component)source);
         // Only application windows are reported as the source window
         if (window instanceof ApplicationFrame || window instanceof ApplicationDialog)
         {
            return window;
         }
         return null;
      }
      return null;
   }

   private static ToolBarAction getButtonAction(AbstractButton button)
   {
      // Returns the first listener that is a ToolBarAction. Toggle buttons have none, since
      // makeButton does not add one, so the client property is consulted instead.
      for (ActionListener listener : button.getActionListeners())
      {
         if (listener instanceof ToolBarAction)
         {
            return (ToolBarAction)listener;
         }
      }

      // No actionListener, but can still have a reference through the client property
      return (ToolBarAction)button.getClientProperty(CLIENT_PROPERTY_BUTTON_ACTION);
   }

   public JButton createPlainButton()
   {
      // JButton(Action) takes its text, icon and enabled state from the action itself; only the
      // component name is added here.
      JButton button = new JButton(this);
      applyButtonName(button);
      return button;
   }

   public JButton createToolBarButtonWithText()
   {
      return createPlainButton();
   }

   public HyperlinkButton createHyperlinkButton()
   {
      HyperlinkButton button = new HyperlinkButton(this);
      applyButtonName(button);
      return button;
   }

   public JButton createTextButton()
   {
      JButton button = new JButton(this);
      applyButtonName(button);
      // The state listener's constructor applies enabled state and visibility at once, and keeps
      // them in sync afterwards.
      addPropertyChangeListener(new TextButtonStateListener(button), button);
      return button;
   }

   public JToggleButton createTextToggleButton()
   {
      // The toggle button shares the action's model, so its selection matches all other toggle
      // views of the action.
      JToggleButton button = createToggleButton();
      addPropertyChangeListener(new TextButtonStateListener(button), button);
      return button;
   }

   public JideSplitButton createSplitToolBarButton(boolean largeIcon, @NotNull final JideMenu.PopupMenuCustomizer menuCustomizer)
   {
      final JideSplitButton button = new JideSplitButton();
      // The popup's component tree is refreshed for the current look and feel before the caller's
      // customizer runs.
      button.setPopupMenuCustomizer(new JideMenu.PopupMenuCustomizer()
      {
         @Override
         public void customize(JPopupMenu popup)
         {
            SwingUtilities.updateComponentTreeUI(popup);
            menuCustomizer.customize(popup);
         }
      });
      makeButton(button, largeIcon, false);

      button.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            // Clicked while the menu is showing: hide and re-show the menu later on the event queue
            if (button.isPopupMenuVisible())
            {
               EventQueue.invokeLater(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     button.setPopupMenuVisible(false);
                     button.setPopupMenuVisible(true);
                  }
               });
            }
         }
      });
      return button;
   }

   public JButton createToolBarButton(boolean largeIcon)
   {
      return createToolBarButton(largeIcon, false);
   }

   public JButton createToolBarButton(boolean largeIcon, boolean noText)
   {
      // Created empty; makeButton supplies the name, icon, sizing and state listener.
      JButton button = new JButton();
      makeButton(button, largeIcon, noText);
      return button;
   }

   public AcceleratedCheckBoxMenuItem createCheckBoxMenuItem()
   {
      AcceleratedCheckBoxMenuItem result = new AcceleratedCheckBoxMenuItem((String)getValue(NAME), (Icon)getValue(SMALL_ICON));
      KeyStroke accelerator = (KeyStroke)getValue(ACCELERATOR_KEY);
      result.setAccelerator(accelerator);

      // Check box items share the toggle model. If none exists yet, a throwaway toggle button is
      // created only so that createToggleButton stores one.
      ButtonModel model = (ButtonModel)getValue(TOGGLE_BUTTON_MODEL);
      if (model == null)
      {
         model = createToolBarToggleButton(false).getModel();
      }
      result.setModel(model);

      return result;
   }

   public JToggleButton createToolBarToggleButton(boolean largeIcon)
   {
      return createToolBarToggleButton(largeIcon, false);
   }

   public JToggleButton createToolBarToggleButton(boolean largeIcon, boolean noText)
   {
      final JToggleButton button = createToggleButton();
      makeButton(button, largeIcon, noText);
      return button;
   }

   @NotNull
   private JToggleButton createToggleButton()
   {
      // The client property must be set because getButtonAction cannot find this action among the
      // toggle button's listeners.
      final JToggleButton button = new JToggleButton();
      button.putClientProperty(CLIENT_PROPERTY_BUTTON_ACTION, this);
      ButtonModel model = (ButtonModel)getValue(TOGGLE_BUTTON_MODEL);
      // The model is created once per action. The action listens on the model, so one click fires
      // actionPerformed once, however many buttons share the model.
      if (model == null)
      {
         model = new JToggleButton.ToggleButtonModel();
         model.addActionListener(this);
         putValue(TOGGLE_BUTTON_MODEL, model);
      }
      button.setModel(model);
      return button;
   }

   private void makeButton(final AbstractButton button, boolean largeIcon, boolean noText)
   {
      // NO_TEXT must be set before addButton, because the IconButtonListener constructor reads it
      // in initIconWithText.
      applyButtonName(button);
      if (noText)
      {
         button.putClientProperty(NO_TEXT, true);
      }
      addButton(button, largeIcon);
      // Toggle buttons are skipped because their shared model already forwards clicks to this
      // action; adding the action to the button as well would fire it twice.
      if (!(button.getModel() instanceof JToggleButton.ToggleButtonModel))
      {
         button.addActionListener(this);
      }
      button.addHierarchyListener(new HierarchyListener()
      {

         @Override
         public void hierarchyChanged(HierarchyEvent e)
         {
            // Only a change of parent to a JToolBar turns focusability off; moving the button
            // elsewhere later does not restore it.
            if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0 && e.getChangedParent() instanceof JToolBar)
            {
               // Buttons placed in a toolbar are not focusable
               button.setFocusable(false);
            }
         }
      });
      // Large sizing is used only if both the caller and the current icon mode allow it.
      makeImageButton(largeIcon && getIconMode() != IconMode.SMALL, button);
   }

   public void applyButtonName(final AbstractButton button)
   {
      // Falls back to the concrete action class name, so buttons can still be told apart by name.
      Object componentName = getValue(COMPONENT_NAME);
      if (componentName != null)
      {
         button.setName(componentName.toString());
      }
      else
      {
         button.setName(this.getClass().getName());
      }
   }

   public void addButton(AbstractButton button, boolean largeIcon)
   {
      // Buttons created as small are never added to largeButtons, so updateAllButtons never
      // resizes them.
      addPropertyChangeListener(new IconButtonListener(button, largeIcon), button);
      if (largeIcon)
      {
         largeButtons.add(button);
      }
   }

   private void addPropertyChangeListener(PropertyChangeListener listener, AbstractButton button)
   {
      // The listener is registered on the action and recorded, so removeButton can find it later.
      buttonToPropertyChangeListener.put(button, listener);
      addPropertyChangeListener(listener);
   }

   public void removeButton(AbstractButton button)
   {
      // Does nothing for a button that has no recorded listener.
      PropertyChangeListener listener = buttonToPropertyChangeListener.remove(button);
      if (listener != null)
      {
         removePropertyChangeListener(listener);
      }
   }

   private class MenuItemVisibilityListener implements PropertyChangeListener
   {
      private JMenuItem menuItem;

      public MenuItemVisibilityListener(JMenuItem menuItem)
      {
         this.menuItem = menuItem;
         // The item's visibility is applied on construction and then kept in step with enabled and
         // visibility changes.
         updateVisibility();
      }

      @Override
      public void propertyChange(PropertyChangeEvent evt)
      {
         String property = evt.getPropertyName();
         if (property.equals(PROPERTY_ENABLED) || property.equals(BUTTON_VISIBLE))
         {
            updateVisibility();
         }
      }

      private void updateVisibility()
      {
         menuItem.setVisible(isButtonVisible());
      }
   }

   private abstract class ButtonStateListener implements PropertyChangeListener
   {
      protected AbstractButton button;

      public ButtonStateListener(AbstractButton button)
      {
         this.button = button;
      }

      @Override
      public void propertyChange(PropertyChangeEvent evt)
      {
         String property = evt.getPropertyName();
         if (property.equals(PROPERTY_ENABLED) || property.equals(BUTTON_VISIBLE))
         {
            updateState();
         }
      }

      protected void updateState()
      {
         // Visibility follows isButtonVisible unless keepVisible pinned the button.
         button.setEnabled(isEnabled());
         if (!Objects.equals(button.getClientProperty(ToolBarAction.PROPERTY_NO_VISIBILITY_CHANGE), Boolean.TRUE))
         {
            button.setVisible(isButtonVisible());
         }
      }
   }

   private class TextButtonStateListener extends ButtonStateListener
   {
      public TextButtonStateListener(AbstractButton button)
      {
         super(button);
         updateState();
      }
   }

   private class IconButtonListener extends ButtonStateListener
   {
      private String iconProperty;

      /**
       * Sets the icon, the disabled icon and the optional text icon, then applies the state. This
       * runs again each time updateAllButtons rebinds the button.
       */
      private IconButtonListener(AbstractButton button, boolean largeIcon)
      {
         super(button);

         // Must match the choice made in makeButton, so the property listened to is the icon
         // actually shown.
         if (largeIcon && (getIconMode() != IconMode.SMALL))
         {
            iconProperty = LARGE_ICON;
         }
         else
         {
            iconProperty = SMALL_ICON;
         }

         Icon icon = (Icon)getValue(iconProperty);
         button.setIcon(icon);
         // Icons that handle their own disabled state also serve as the disabled icon
         if (icon instanceof DisabledAwareIcon)
         {
            button.setDisabledIcon(icon);
         }
         else
         {
            button.setDisabledIcon(null);
         }
         // The toolbar text may be a String or a String array, and may be absent.
         Object text = getValue(TOOLBAR_TEXT);
         initIconWithText(largeIcon, text, button);
         updateState();
      }

      @Override
      public void propertyChange(PropertyChangeEvent evt)
      {
         String property = evt.getPropertyName();
         if (property.equals(iconProperty))
         {
            Icon icon = (Icon)getValue(iconProperty);
            // A TextLinesIcon wrapper is kept and only its inner icon is swapped, so the text
            // lines stay visible.
            if (button.getIcon() instanceof TextLinesIcon)
            {
               ((TextLinesIcon)button.getIcon()).setIcon(icon);
               button.repaint();
            }
            else
            {
               button.setIcon(icon);
            }
         }
         else if (property.equals(TOOLBAR_TEXT))
         {
            Object text = getValue(TOOLBAR_TEXT);
            // Text is only refreshed in LARGE_WITH_TEXT mode on buttons that already carry a
            // TextLinesIcon.
            if (text != null && getIconMode() == IconMode.LARGE_WITH_TEXT)
            {
               if (button.getIcon() instanceof TextLinesIcon)
               {
                  TextLinesIcon icon = (TextLinesIcon)button.getIcon();
                  icon.setTextLines(getTextLines(text));
               }
            }

            // Revalidate so that the button and its container pick up the new size
            button.invalidate();
            Container parent = button.getParent();
            if (parent != null)
            {
               parent.validate();
            }
         }
         else if (property.equals(SELECTED))
         {
            // The new value of SELECTED is expected to be a Boolean.
            button.setSelected((Boolean)evt.getNewValue());
         }

         // These properties only affect state and tooltip; the superclass call below also handles
         // enabled and visibility changes.
         if (property.equals(iconProperty) || property.equals(Action.NAME) || property.equals(ACCELERATOR_KEY) || property.equals(Action.SHORT_DESCRIPTION))
         {
            updateState();
         }
         super.propertyChange(evt);
      }

      @Override
      protected void updateState()
      {
         super.updateState();
         // The tooltip is rebuilt on every state update, so a changed description or accelerator
         // reaches the button.
         adjustTooltip(button, ToolBarAction.this);
      }
   }

   /**
    * Installs a {@link TextLinesIcon} if text is needed.
    */
   private void initIconWithText(boolean largeIcon, Object text, AbstractButton button)
   {
      // Returns early if the button is already wrapped or marked NO_TEXT, so repeated calls never
      // nest wrappers.
      if (button.getIcon() instanceof TextLinesIcon || Boolean.TRUE.equals(button.getClientProperty(NO_TEXT)))
      {
         return;
      }

      if (largeIcon)
      {
         if (getIconMode() == IconMode.LARGE_WITH_TEXT && text != null)
         {
            TextLinesIcon icon = new TextLinesIcon(button.getIcon(), getTextLines(text));
            icon.setTextWidth(ICON_WITH_TEXT_MINIMUM_WIDTH);
            icon.setHeightDelta(BUTTON_WITH_TEXT_DELTA_HEIGHT);
            button.setIcon(icon);

            // The replacement icon doesn't replace a disabled icon, so we need to manually replace it here
            button.setDisabledIcon(icon.getDisabledIcon());
         }
      }
   }

   private String[] getTextLines(Object text)
   {
      // With textLineCount 2, "Open" gives {"Open", null}, and {"A", "B", "C"} gives {"A", "B"};
      // missing lines stay null.
      String[] result = new String[textLineCount];
      if (text instanceof String)
      {
         result[0] = (String)text;
      }
      else if (text instanceof String[])
      {
         String[] textLines = (String[])text;
         for (int i = 0; i < textLineCount && i < textLines.length; i++)
         {
            result[i] = textLines[i];
         }
      }
      return result;
   }

   private IconMode getIconMode()
   {
      String buttonGroupTag = (String)getValue(BUTTON_GROUP_TAG);
      // Looked up on every call, so a change made through setIconMode is seen by later calls
      // without rebinding.
      return iconModes.get(buttonGroupTag);
   }

   public void setSelected(boolean selected)
   {
      ButtonModel model = (ButtonModel)getValue(TOGGLE_BUTTON_MODEL);
      // A missing model is created through a throwaway toggle button, so later toggle views see
      // this selection.
      if (model == null)
      {
         // If the model was never needed, create one for consistency
         model = createToolBarToggleButton(false).getModel();
      }
      model.setSelected(selected);
   }

   public void setButtonVisible(boolean buttonVisible)
   {
      putValue(BUTTON_VISIBLE, buttonVisible);
   }

   public boolean isButtonVisible()
   {
      Object value = getValue(BUTTON_VISIBLE);
      // For example, BUTTON_VISIBLE unset with the hide-on-disable hook false gives true. With the
      // hook true, a disabled action gives false.
      return (value == null || Boolean.TRUE.equals(value)) && (!isHideButtonOnDisabled() || isEnabled());
   }

   public boolean isSelected()
   {
      ButtonModel model = (ButtonModel)getValue(TOGGLE_BUTTON_MODEL);
      if (model == null)
      {
         // Reports false until some toggle view or setSelected has created the shared model.
         return false;
      }

      return model.isSelected();
   }

   public void execute()
   {
      // Runs the action directly: the source is the action itself, with id 0 and a null command,
      // so getSourceWindow returns null for it.
      actionPerformed(new ActionEvent(this, 0, null));
   }

   public void destroy()
   {
      // Unregisters every property listener on the action, so its buttons stop tracking it.
      for (PropertyChangeListener listener : getPropertyChangeListeners())
      {
         removePropertyChangeListener(listener);
      }
   }

   public JMenuItem createMenuItem()
   {
      JMenuItem menuItem = new JMenuItem(this);
      makeMenuItem(menuItem);
      return menuItem;
   }

   public JRadioButtonMenuItem createRadioMenuButtonItem()
   {
      JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(this);
      makeMenuItem(menuItem);
      return menuItem;
   }

   private void makeMenuItem(JMenuItem menuItem)
   {
      applyButtonName(menuItem);
      // Menu items only track visibility; their text and icon come from JMenuItem's own action
      // support.
      addPropertyChangeListener(new MenuItemVisibilityListener(menuItem), menuItem);
      menuItem.addChangeListener(new ChangeListener()
      {
         public void stateChanged(ChangeEvent e)
         {
            String text = menuItem.getText();
            // For HTML text the foreground is switched between the selection and normal menu
            // colours as the item is armed or disarmed, and the HTML view is rebuilt.
            if (text != null && text.startsWith("<html>"))
            {
               menuItem.setForeground(new LazyUiManagerColor(menuItem.isArmed() ? "MenuItem.selectionForeground" : "MenuItem.foreground"));
               BasicHTML.updateRenderer(menuItem, text);
            }
         }
      });
   }
}
