// Stand-in for IntelliJ's com.intellij.ide.structureView.StructureViewTreeElement: a node of the structure view.
package com.intellij.ide.structureView;

import com.intellij.ide.util.treeView.smartTree.TreeElement;

public interface StructureViewTreeElement extends TreeElement {
    Object getValue();
}
