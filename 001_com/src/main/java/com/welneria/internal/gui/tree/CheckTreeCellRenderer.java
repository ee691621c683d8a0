/*
 * One reusable panel paints every row of a check-box tree: a check box beside a styled label. Each
 * call to getTreeCellRendererComponent reconfigures both parts from the row's value and returns
 * the same panel, so nothing may carry over from the previous row. The constructor's order
 * matters. Subclasses override createComponents, installKeyListeners and layoutComponents, and the
 * last two use the components the first one creates.
 */
package com.welneria.internal.gui.tree;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.Icon2;
import com.welneria.internal.gui.IconUtils;
import com.welneria.internal.gui.StyledLabelUtil;
import com.welneria.internal.gui.quicksearch.QuickSearchRenderer;
import com.welneria.internal.gui.quicksearch.SearchQuery;
import com.welneria.internal.gui.quicksearch.TreeCellRenderer2;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class CheckTreeCellRenderer extends JPanel implements com.welneria.internal.gui.renderer.StyledLabelRenderer, TreeCellRenderer
{
   private CheckBoxTree tree;
   private JCheckBox checkBox;
   private TreeCellRenderer2 label;
   private Font plainFont;
   private Font boldFont;
   private boolean showCheckBox = true;
   /**
    * Guards against re-entry while validate lays out the panel.
    */
   private boolean updating;
   /**
    * Kept because customizeRenderer has no focus parameter; the value is handed on to the label.
    */
   private boolean focused;

   public CheckTreeCellRenderer(CheckBoxTree tree)
   {
      this.tree = tree;
      createComponents();
      installKeyListeners();
      layoutComponents();
   }

   @Override
   public StyledLabel getStyledLabel()
   {
      return label;
   }
   
   protected CheckBoxTree getTree()
   {
      return tree;
   }

   protected JCheckBox getCheckBox()
   {
      return checkBox;
   }

   protected TreeCellRenderer2 getLabel()
   {
      return label;
   }

   public void setShowCheckBoxes(boolean showCheckBox)
   {
      this.showCheckBox = showCheckBox;
   }

   public void clearQuickSearchData()
   {
      label.clearQuickSearchData();
   }

   public void setQuickSearchData(SearchQuery query, TreePath tp)
   {
      label.setQuickSearchData(query, tp);
   }

   public String[] getQuickSearchTexts()
   {
      return new String[] { label.getText() };
   }

   public Component getTreeCellRendererComponent(JTree tree, Object value,
         boolean selected, boolean expanded, boolean leaf, int row,
         boolean hasFocus)
   {
      focused = hasFocus;
      customizeRenderer(tree, value, selected, expanded, leaf, row);

      // validate may trigger further rendering, and the flag stops a nested call from validating
      // again.
      if (updating == false)
      {
         updating = true;
         try
         {
            invalidate();
            validate();
         }
         finally
         {
            updating = false;
         }
      }
      return this;
   }

   public void setBounds(int x, int y, int width, int height)
   {
      super.setBounds(x, y, width, height);

      // The check box gets its preferred width at the left and the full height, and the label
      // takes the rest. For example, a panel 200 wide with a 20-wide box gives the label x 20 and
      // width 180.
      checkBox.setBounds(0, 0, checkBox.getPreferredSize().width, height);
      label.setBounds(checkBox.getWidth(), 0, width - checkBox.getWidth(),
            height);
   }
   
   protected void customizeRenderer(JTree tree, Object value, boolean selected,
         boolean expanded, boolean leaf, int row)
   {
      Icon open = null;
      Icon closed = null;
      Icon leafIcon = null;
      if (value instanceof CheckableNode node)
      {
         open = getDisplayIcon(node.getOpenIcon());
         closed = getDisplayIcon(node.getClosedIcon());
         leafIcon = getDisplayIcon(node.getLeafIcon());

         label.setFont(node.isBold() ? boldFont : plainFont);

         // Checked when the node's own flag is set, or, under toggle suppression with cascade,
         // when every descendant leaf is checked.
         boolean b = node.isSelected() || this.tree.isToggleSuppressed() && this.tree.isCascadeSelection() && node.isAllDescendantLeafNodesSelected();
         checkBox.setSelected(b);

         // Indeterminate only under toggle suppression, when the box is unchecked yet some
         // descendant is checked. Otherwise the property is set to null, so a reused box carries
         // no stale mark.
         b = this.tree.isToggleSuppressed() && (b == false) && node.hasSelectedDescendants();
         checkBox.putClientProperty("JButton.selectedState", b ? "indeterminate" : null);
         checkBox.setVisible(showCheckBox && node.isShowCheckBox());
      }
      else
      {
         // Values that are not a CheckableNode get no check box and null icons.
         checkBox.setVisible(false);
      }

      Object displayValue = value;

      // A CheckableNode2 is shown through its display value, which the label also handles when it
      // is styled text or a styled value.
      if (value instanceof CheckableNode2)
      {
         CheckableNode2 node2 = (CheckableNode2)value;
         displayValue = node2.getDisplayValue();
      }
      
      label.setOpenIcon(open);
      label.setClosedIcon(closed);
      label.setLeafIcon(leafIcon);
      label.getTreeCellRendererComponent(tree, displayValue, selected, expanded, leaf, row, focused);
      
      // The box is filled only on selected rows, in the label's selection colour, so the highlight
      // reaches under it.
      checkBox.setOpaque(selected);
      checkBox.setBackground(label.getBackgroundSelectionColor());
      if (value instanceof CheckableNode2)
      {
         CheckableNode2 node2 = (CheckableNode2)value;
         // The box is disabled when the tree is disabled or the item is not changeable or not
         // enabled. A disabled item also greys its label.
         checkBox.setEnabled(this.tree.isEnabled() && node2.isChangeable() && node2.isEnabled());
         if (!node2.isEnabled())
            label.setEnabled(false);
      }
   }

   /**
    * Icons are greyed when the whole tree is disabled, using the icon's own disabled form when it
    * is an Icon2.
    */
   private Icon getDisplayIcon(Icon icon)
   {
      if (icon != null && !tree.isEnabled())
      {
         if (icon instanceof Icon2)
            return ((Icon2)icon).getDisabledIcon();
         else
            return IconUtils.createDisabledIcon(icon, this);
      }
      return icon;
   }

   /**
    * The point is in this panel's coordinates, and only the label's area counts, not the check
    * box.
    */
   public boolean containsPoint(Point pt)
   {
      Rectangle bounds = label.getBounds();
      return bounds.contains(pt);
   }

   protected void createComponents()
   {
      label = new TreeCellRenderer2()
      {
         @Override
         protected void customizeStyledLabel(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
         {
            // Styled markup text is applied through the builder in place of the default text.
            if (value instanceof StyledLabelUtil.StyledText)
            {   
               StyledLabelUtil.StyledText styledText = (StyledLabelUtil.StyledText)value;
               StyledLabelBuilder.setStyledText(this, styledText.getText());   
            }
            else if (value instanceof StyledLabelUtil.StyledValue)
            {
               // The wrapped value is rendered as usual, then its style ranges are laid over it.
               StyledLabelUtil.StyledValue styledValue = (StyledLabelUtil.StyledValue)value;
               super.customizeStyledLabel(tree, styledValue.getValue(), selected, expanded, leaf, row, hasFocus);
               setStyleRanges(styledValue.getStyleRanges());   
            }
            else
               super.customizeStyledLabel(tree, value, selected, expanded, leaf, row, hasFocus);
         }
      };
      checkBox = new JCheckBox();
      checkBox.setBorder(BorderUtils.createEmptyBorder(0, 0, 0, 4));
      checkBox.setOpaque(false);
      checkBox.setFocusable(false);
      setFocusable(false);
      
      // Both fonts derive from the check box's font, so labels match it in size.
      plainFont = checkBox.getFont().deriveFont(Font.PLAIN);
      boldFont = checkBox.getFont().deriveFont(Font.BOLD);
   }

   protected void installKeyListeners()
   {
      
   }
   
   protected void layoutComponents()
   {
      setLayout(new BorderLayout());
      setOpaque(false);
      add(checkBox, BorderLayout.BEFORE_LINE_BEGINS);
      add(label, BorderLayout.CENTER);
   }

   protected boolean isOverToggleArea(Point pt)
   {
      // True within the first 16 pixels of the label. For example, a label at x 20 and a point at
      // x 30 give 10, which is inside the area.
      return containsPoint(pt) && pt.x - label.getX() < 16;
   }

   public String getToolTipAt(Point pt)
   {
      return null;
   }
}
