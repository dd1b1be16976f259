// Stand-in for IntelliJ's com.intellij.ide.structureView.StructureViewModel and StructureViewModelBase: the
// tree of a file's structure view.
package com.intellij.ide.structureView

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

interface StructureViewModel {
    interface ElementInfoProvider {
        fun isAlwaysShowsPlus(element: StructureViewTreeElement): Boolean
        fun isAlwaysLeaf(element: StructureViewTreeElement): Boolean
    }
}

open class StructureViewModelBase(file: PsiFile, val editor: Editor?, val root: StructureViewTreeElement) : StructureViewModel {
    /** The value of the element at the editor's caret. */
    open fun getCurrentEditorElement(): Any? = null
}
