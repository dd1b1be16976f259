/*
 * Runs find usages against a FakeLanguageServer in two ways: through the usage target provider and
 * find-usages handler, and through the symbol search API. In both, the server's references come
 * back minus the declaration that definition points to, including a usage in a file that is not
 * open. Usages found for a language-server target get the reference usage type, and usages found
 * for a plain PSI target get none.
 */
package dev.ide.lsp.features.references.usage

import com.intellij.find.findUsages.*
import com.intellij.find.usages.api.UsageSearchParameters
import com.intellij.openapi.util.TextRange
import dev.ide.lsp.features.references.symbol.LanguageServerSourceSymbol
import dev.j_a.ide.lsp.api.features.references.usage.LanguageServerUsageTargetElement
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.features.references.LanguageServerUsageTypeProvider
import dev.j_a.ide.lsp.testing.*
import org.eclipse.lsp4j.ServerCapabilities
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class FindUsagesTest {
    private val project = createProject("main.c" to "int twice;\nint a = twice;", "other.c" to "int b = twice;")
    private val server = FakeLanguageServer(ServerCapabilities().apply { definitionProvider = Either.forLeft(true); referencesProvider = Either.forLeft(true) })
    private val configuration = startServer(project, server)

    init {
        // The definition is the declaration's own location, which lets the handler recognise and
        // drop it among the references.
        server.answers["textDocument/definition"] = { listOf(project.location("main.c", 0, 4, 5)) }
        // the declaration, which is left out, and a reference in a file that is not open
        server.answers["textDocument/references"] = { listOf(project.location("main.c", 0, 4, 5), project.location("main.c", 1, 8, 5), project.location("other.c", 0, 8, 5)) }
    }

    @Test
    fun `usage targets and their usage type`() {
        val targets = LanguageServerUsageTargetProvider().getTargets(project.editor("main.c", 19), project.element("main.c", 0).containingFile)
        val target = (targets.single() as PsiElement2UsageTargetAdapter).element as LanguageServerUsageTargetElement
        val usages = mutableListOf<com.intellij.psi.PsiElement>()
        LanguageServerFindUsagesHandler(target).processElementUsages(target, { usages.add(it.element!!) }, FindUsagesOptions(project))

        // The declaration at offset 4 is missing from the usages, and the other.c usage is found
        // although that file is not open.
        assertEquals(listOf("main.c" to 19, "other.c" to 8), usages.map { it.containingFile.name to it.textOffset })
        assertEquals(LanguageServerUsageTypes.reference, LanguageServerUsageTypeProvider().getUsageType(usages[0], targets))
        // For a target that is a plain PSI adapter, the provider gives no usage type.
        assertNull(LanguageServerUsageTypeProvider().getUsageType(usages[0], arrayOf(PsiElement2UsageTargetAdapter(usages[0], false))))
    }

    @Test
    fun `search target of a symbol`() {
        // Symbol on (4,9), the declared "twice" in main.c.
        val symbol = LanguageServerSourceSymbol(project, configuration.id, DocumentUri.of(project.file("main.c")), TextRange(4, 9))
        val parameters = object : UsageSearchParameters {
            override val project = symbol.project
            override val target = LanguageServerUsageSearcher().searchTarget(project, symbol)!!
        }
        val usages = LanguageServerUsageSearcher().collectSearchRequest(parameters)!!.findAll().map { it as LanguageServerPsiUsage }
        // Ranges cover the five characters of each use: 19 to 24 in main.c and 8 to 13 in other.c.
        assertEquals(listOf("main.c" to TextRange(19, 24), "other.c" to TextRange(8, 13)), usages.map { it.file.name to it.range })
        assertEquals(LanguageServerUsageTypes.reference, usages[0].usageType)
    }
}
