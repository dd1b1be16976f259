// Stand-in for IntelliJ's com.intellij.openapi.project.DumbAware marker.
package com.intellij.openapi.project

interface DumbAware
