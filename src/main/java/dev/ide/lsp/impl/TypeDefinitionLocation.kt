package dev.ide.lsp.impl

/** The definition of an element's type, named after the element. */
typealias TypeDefinitionLocation = dev.j_a.ide.lsp.api.psi.LanguageServerFakePsiElement
