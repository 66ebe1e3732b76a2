/*
 * Editor hooks BaseComposer calls: read and prepare input info, commit text.
 */
package com.ixlefen.android.keyboard;

import android.view.inputmethod.EditorInfo;

interface EditorCallback
{
    EditorInfo getCurrentInputEditorInfo();
    void prepareInput(EditorInfo info);
    void commitText(CharSequence text);
}
