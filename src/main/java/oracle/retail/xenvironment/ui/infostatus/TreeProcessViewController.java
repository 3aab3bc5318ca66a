package oracle.retail.xenvironment.ui.infostatus;

import dtv.ipc.ActionState;
import dtv.util.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.plaf.TreeUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import oracle.retail.xenvironment.ui.Colors;
import info.clearthought.layout.TableLayout;

/**
 * Implementation of the AbstractProcessViewController, using a JTree to
 * display the data.
 *
 * @see JTree
 */

class TreeProcessViewController extends AbstractProcessViewController {
   /** Offset between levels */
   private int _childIndent = 10;
   /** Root chain nodes, keyed by thread name */
   private Map<String, DefaultMutableTreeNode> _rootChainNodes = new HashMap<>();
   /** Leaf nodes for the full name, keyed by thread name <Thread, <FullName, Node>> */
   private Map<String, Map<String, DefaultMutableTreeNode>> _leavesByFullName = new HashMap<>();

   /** The root of the tree */
   private final DefaultMutableTreeNode _root = new DefaultMutableTreeNode("root");
   /** List of parent chains */
   private HashSet<DefaultMutableTreeNode> _parentChains = new HashSet<>();
   /** The tree */
   private JTree _tree;
   /** The model for the tree */
   private DefaultTreeModel _treeModel;

   /**
    * Initializes the controller.
    */
   void init() {
      // Create the model
      _treeModel = new DefaultTreeModel(_root);
      // Create the tree
      _tree = new JTree(_treeModel);
      // Set the selection mode
      _tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      // Set the font
      _tree.setFont(getFont());
      // Don't show the root node
      _tree.setRootVisible(false);
      // Allow a single click to expand/collapse nodes
      _tree.setToggleClickCount(1);
      // Set the custom cell renderer to display things nicely
      _tree.setCellRenderer(new MyCellRenderer());

      // Read the child indent from the tree UI to help size the individual cells
      TreeUI ui = _tree.getUI();
      // With any other tree UI, _childIndent keeps its default of 10. The per-level offset is left
      // plus right indent; for example, 7 + 13 gives 20 pixels per level. The renderer uses it to
      // size each row.
      if (ui instanceof BasicTreeUI) {
         BasicTreeUI btui = (BasicTreeUI) ui;
         _childIndent = btui.getLeftChildIndent() + btui.getRightChildIndent();
      }

      // Set the tree to be shown on the scroll pane
      setViewportView(_tree);
   }

   /**
    * Display the given process steps.
    */
   @Override
   void updateProcessSteps(ProcessStepData argData) {
      // Provide the ability to clear the process steps
      if (argData.getKey() == ProcessStepData.ProcessStepKey.CLEAR) {
         // Only the given thread's nodes are removed, but _parentChains is emptied for all
         // threads. The early return skips scrolling and selection.
         clear(argData);
         _parentChains.clear();
         return;
      }

      // If we are currently scrolled away from the bottom, don't scroll.
      // We only scroll if already scrolled to the bottom (or unpopulated).
      boolean scrolledFromBottom = isScrolledFromBottom();

      // Nodes are kept per exec thread, so the same full name in two threads gives two separate
      // nodes.
      Map<String, DefaultMutableTreeNode> mapByName =
            _leavesByFullName.computeIfAbsent(argData.getExecThread(), k -> new HashMap<>());
      DefaultMutableTreeNode node = mapByName.get(argData.getFullName());

      // Check whether we already have a node for this fullName
      if (node == null) {
         // Node "fullName" not present in our tree hierarchy
         node = new DefaultMutableTreeNode(argData);
         // Save off the node for future access
         mapByName.put(argData.getFullName(), node);

         // Get the parent node
         DefaultMutableTreeNode parent = mapByName.get(argData.getParentName());
         // Default to the root if this node has no parent (it's a chain root node)
         if (parent == null) {
            // A parent not yet seen in this thread puts the step under the root. _rootChainNodes
            // then keeps only the latest such node for the thread.
            parent = _root;
            _rootChainNodes.put(argData.getExecThread(), node);
         }
         // Add to the end
         _treeModel.insertNodeInto(node, parent, parent.getChildCount());
         // Remember the parent so that it is not auto-scrolled to later
         _parentChains.add(parent);
      }
      else {
         // Node "fullName" already present in our tree hierarchy
         // Rather than insert the node, we set the value
         node.setUserObject(argData);
         // An existing node only gets a new value, so the model fires a change event, not an
         // insert.
         _treeModel.nodeChanged(node);
      }

      // If we are scrolling to the bottom, but we are not an active parent
      // chain node, then we can show the newly inserted node. Otherwise don't
      // scroll to it.
      if (!scrolledFromBottom && !_parentChains.contains(node)) {
         // scrolledFromBottom was read before the insert, because a new row moves the bottom.
         // Nodes that have become parents are never auto-scrolled to.
         _tree.scrollPathToVisible(new TreePath(node.getPath()));
      }
      // Always select the updated node
      _tree.setSelectionPath(new TreePath(node.getPath()));
      // The updated node is selected and focus is requested on every update, even when the view is
      // not scrolled.
      _tree.requestFocusInWindow();
   }

   /**
    * Clears the nodes of the thread of the given data.
    */
   private void clear(ProcessStepData argData) {
      // Remove the root nodes that are attached
      _rootChainNodes.remove(argData.getExecThread());
      // Remove the full names that are attached
      Map<String, DefaultMutableTreeNode> leaves = _leavesByFullName.remove(argData.getExecThread());
      // Null when the thread never sent data or was already cleared. The structure change below
      // fires either way.
      if (leaves != null) {
         // Detach the cached leaf nodes from the tree
         for (DefaultMutableTreeNode leafNode : leaves.values()) {
            // Detaching nodes directly sends no model events. The single nodeStructureChanged on
            // the root afterwards refreshes the whole tree.
            leafNode.removeFromParent();
         }
      }

      // Notify the tree that its structure changed
      _treeModel.nodeStructureChanged(_root);
      _tree.scrollPathToVisible(new TreePath(_root));
   }

   /**
    * Custom cell renderer
    */
   private class MyCellRenderer extends JPanel implements TreeCellRenderer {
      private static final long serialVersionUID = 1L;

      private final JLabel _labelLeft;
      private final JLabel _labelRight;

      private int _level;

      MyCellRenderer() {
         super(new TableLayout(new double[] {0.02d, 60d, -1.0d, 95d,  0.02d},
                               new double[] {-1.0d}));

         _labelLeft = newLabel("");
         _labelRight = newLabel("");

         setOpaque(true);
         add(_labelLeft, "1,0,2,0,F,F");
         add(_labelRight, "3,0,F,F");
      }

      @Override
      public Dimension getPreferredSize() {
         Dimension retDimension = super.getPreferredSize();
         if (retDimension != null) {
            // The row width shrinks by one indent per level below the first visible level, since
            // the root is hidden. For example, a 400 px tree at level 3 with a 20 px indent gives
            // 400 - 2*20 = 360. This uses _level from the latest getTreeCellRendererComponent
            // call.
            int width = _tree.getWidth() - ((_level - 1) * _childIndent);
            retDimension = new Dimension(width, retDimension.height);
         }
         return retDimension;
      }

      @Override
      public Component getTreeCellRendererComponent(JTree argTree, Object argValue, boolean argIsSelected, boolean argIsExpanded, boolean argIsLeaf, int argRow, boolean argHasFocus) {
         // One renderer instance paints every row, so each call must reset all text, colours and
         // _level.
         DefaultMutableTreeNode node = (DefaultMutableTreeNode) argValue;
         _level = node.getLevel();

         Color fg = argIsSelected ? Colors.WHITE : Colors.BLACK;
         String displayName;
         String displayStatus;

         // Determine the text to display
         if (node.getUserObject() instanceof ProcessStepData) {
            ProcessStepData v = (ProcessStepData) node.getUserObject();
            displayName = v.getDisplayName();
            displayStatus = v.getDisplayStatus();
            // Disabled steps are drawn grey even when selected, overriding the white selected
            // foreground.
            if (v.getActionState() == ActionState.DISABLED) {
               fg = Colors.HALF_GREY;
            }
         }
         else {
            // Nodes not holding ProcessStepData, such as the "root" string node, show their plain
            // text and no status.
            displayName = StringUtils.nonNull(argValue);
            displayStatus = "";
         }
         _labelLeft.setText(displayName);
         _labelRight.setText(displayStatus);

         _labelLeft.setForeground(fg);
         _labelRight.setForeground(fg);
         setForeground(fg);
         setBackground(argIsSelected ? Colors.TAB_SELECTED2 : Colors.WHITE);

         return this;
      }

   }

}
