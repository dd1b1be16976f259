// Stand-in for IntelliJ's com.intellij.navigation.ItemPresentation: how an item is shown in a list or tree.
package com.intellij.navigation;

public interface ItemPresentation {
    String getPresentableText();

    String getLocationString();
}
