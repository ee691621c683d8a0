/*
 * Check-tree renderer that adds a help label after each node's text, shows the node's tooltip
 * there, and forwards key presses from its parts to the tree. The help label's hover test first
 * renders the node under the mouse into this renderer, so the measured sizes match that row.
 * createComponents runs from the superclass constructor, before this class's field initializers,
 * so helpLabel must stay without an initializer.
 */
package com.welneria.internal.gui.tree;

import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.KeyMappings;
import com.welneria.internal.gui.quicksearch.TreeCellRenderer2;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

public class HelpTreeCellRenderer extends CheckTreeCellRenderer
{
   private KeyMappings helpLabel;
   private CheckableNode lastNode;
   
   public HelpTreeCellRenderer(PopupKeyTree tree)
   {
      super(tree);
   }
   
   protected PopupKeyTree getCheckTree()
   {
      return (PopupKeyTree)super.getTree();
   }   
   
   @Override
   protected void createComponents()
   {
      super.createComponents();
      
      PopupKeyTree pkt = getCheckTree();
      helpLabel = new KeyMappings("");
      helpLabel.install(pkt, p -> {
         TreePath path = pkt.getPathForLocation(p.x, p.y);
         if (path != null)
         {
            Rectangle bounds = pkt.getPathBounds(path);
            CheckableNode in = (CheckableNode)path.getLastPathComponent();
            // Renders this node so the label's preferred width reflects its text. Row 0 and no
            // selection are passed because only the size matters here.
            getTreeCellRendererComponent(pkt, path.getLastPathComponent(), false, false, in.getChildCount() == 0, 0, false);
            boolean overTreeHelp = isOverHelpArea(bounds, p.x);
            // Moving straight from one node's help area to another's asks the help label to reset.
            if (overTreeHelp && lastNode != null && lastNode != in)
               helpLabel.putClientProperty("resetHelpLabel", true);
            lastNode = in;
            return overTreeHelp;
         }   
         return false;
      });
   }
   
   private boolean isOverHelpArea(Rectangle bounds, int x)
   {
      // The help area starts after the check box (when visible), the label and the gap. For
      // example, with the box hidden, a label 100 wide, a gap of 4 and the row at x 40, it runs
      // from 144 up to 144 plus the help label's width.
      int variableX = 0;
      if (getCheckBox().isVisible())
         variableX += ButtonSizes.CHECK_BOX_WIDTH;

      int treeHelpX = variableX + getLabel().getPreferredSize().width + getLabel().getIconTextGap();
      return x >= bounds.x+treeHelpX && x < bounds.x+treeHelpX+helpLabel.getWidth();
   }

   @Override
   public boolean isFocusable()
   {
      return false;
   }

   @Override
   protected void layoutComponents()
   {
      setOpaque(false);
      // hidemode 3 lets a hidden check box or help label take no space; the label and the help
      // label share the second column.
      MigLayout l = new MigLayout("insets 0, gap 0 0, hidemode 3", "[][grow]", "[]");
      setLayout(l);
      
      add(getCheckBox());
      TreeCellRenderer2 label2 = getLabel();
      add(label2, "split");
      add(helpLabel, "gapleft "+label2.getIconTextGap());

      label2.setOpenIcon(Icons.OPEN_NODE);
      label2.setClosedIcon(Icons.CLOSED_NODE);
   }
   
   @Override
   protected void installKeyListeners()
   {
      super.installKeyListeners();
      
      KeyForwarder kf = new KeyForwarder();
      getCheckBox().addKeyListener(kf);
      getLabel().addKeyListener(kf);
      addKeyListener(kf);
   }
   
   private class KeyForwarder extends KeyAdapter
   {
      public void keyPressed(KeyEvent e)
      {
         // Sends each key press on to the tree so the tree handles it.
         getCheckTree().dispatchEvent(e);
      }
   }
   
   private TooltipProvider currentNode;
   
   @Override
   protected void customizeRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row)
   {
      super.customizeRenderer(tree, value, selected, expanded, leaf, row);

      if (value instanceof TooltipProvider)
      {
         currentNode = (TooltipProvider)value;
      
         String str = currentNode.getTooltip();
         // A null or blank tooltip hides the help label.
         boolean hadText = str != null && !str.trim().isEmpty();
         helpLabel.setVisible(hadText);
         if (hadText)
            helpLabel.setHelpText(str);   
      }
      else
         helpLabel.setVisible(false);
   }

   public void setHelpBounds(Point pt, Dimension size)
   {
      helpLabel.setHelpBounds(pt, size);
   }
   
   @Override
   protected CheckBoxTree getTree()
   {
      return getCheckTree();
   }
}
