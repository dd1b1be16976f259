// Stand-in for IntelliJ's com.intellij.util.ProcessingContext: what completion hands its providers.
package com.intellij.util

class ProcessingContext
