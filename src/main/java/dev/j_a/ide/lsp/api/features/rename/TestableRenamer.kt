package dev.j_a.ide.lsp.api.features.rename

/**
 * A renamer that tests run with the new name given, instead of asking the user for it.
 */
interface TestableRenamer {
    /**
     * Renames to [newName] with no dialog, so that a test can drive the whole rename.
     */
    fun performRename(newName: String)
}
