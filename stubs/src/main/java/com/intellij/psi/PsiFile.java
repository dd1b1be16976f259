// Stand-in for IntelliJ's com.intellij.psi.PsiFile: the whole text of one file; its children are the words
// (identifier runs) and the gaps between them.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiElement {
    VirtualFile getVirtualFile();

    Document getFileDocument();

    String getName();

    FileType getFileType();

    Language getLanguage();

    /** The word or gap at [offset], or null outside the text. */
    PsiElement findElementAt(int offset);

    /**
     * Always this in this stub; in IntelliJ a copy returns the file it was made from.
     */
    default PsiFile getOriginalFile() {
        return this;
    }
}
